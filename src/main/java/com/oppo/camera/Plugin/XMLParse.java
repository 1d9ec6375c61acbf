/*
 * Reads a plugin.xml stream with Android's pull parser and returns a Plugin holding only the
 * fields the XML sets; other fields keep Plugin's initial values. Tag names are matched
 * case-insensitively against the XmlElement constants. The stream is closed once the end of the
 * document is reached. The PluginSearch builders copy fields out of this result and use its
 * project lists for their filter.
 */
package com.oppo.camera.Plugin;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParse {
    private final static String TAG = "XMLParse";

    /**
     * Element and attribute names expected in plugin.xml. Files must use these exact strings,
     * which are compared without regard to case.
     */
    public interface XmlElement {
        public final static String _PLUGIN                    = "plugin-features";
                                                              
        public final static String _PACKAGE                   = "package";
        public final static String _CLASS                     = "class";
        public final static String _INDEX                     = "mode-index";
        public final static String _FRONTCAMERA               = "mode-supporeted-front";
        public final static String _LOCALSETTED               = "mode-supporeted-local";
        public final static String _PROJECTSUPPORT            = "project-supported";
        public final static String _PROJECTUNSUPPORT          = "project-unsupported";
        public final static String _ITEM                      = "item";
        public final static String _NEED_LOAD_SO_FLIE         = "need-load-so-file";
        public final static String _NET_LOCATION_PERMISSION   = "net-location-permission";
        
        /**
         * Attribute that holds the value on the package and class elements.
         */
        public final static String _NAME                      = "name";
    }

    public Plugin parsePluginXML(InputStream inputStream) throws
                                                           IOException,
                                                           XmlPullParserException {
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(inputStream, "utf-8");

        int eventType = pullParser.getEventType();

        Plugin plugin = new Plugin();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (XmlElement._PACKAGE.equalsIgnoreCase(pullParser.getName())) {
                        plugin.setClassPackageName(pullParser.getAttributeValue(null, XmlElement._NAME));
                    } else if (XmlElement._CLASS.equalsIgnoreCase(pullParser.getName())) {
                        plugin.setCameraModeClassName(pullParser.getAttributeValue(null, XmlElement._NAME));
                        // The class element carries two values: its name attribute is the class
                        // name and its text is the camera mode. nextText leaves the parser on the
                        // matching end tag.
                        plugin.setCameraMode(pullParser.nextText());
                    } else if (XmlElement._INDEX.equalsIgnoreCase(pullParser.getName())) {
                        // Integer.parseInt throws the unchecked NumberFormatException for
                        // non-numeric text, including text with surrounding spaces, and it reaches
                        // the caller. Example: <mode-index>3</mode-index> sets 3.
                        plugin.setModeIndex(Integer.parseInt(pullParser.nextText()));
                    }else if(XmlElement._FRONTCAMERA.equalsIgnoreCase(pullParser.getName())){
                        // Boolean.parseBoolean returns true only for the text true in any case, so
                        // yes or 1 reads as false.
                        plugin.setSupportedFrontCamera(Boolean.parseBoolean(pullParser.nextText()));
                    }else if(XmlElement._LOCALSETTED.equalsIgnoreCase(pullParser.getName())){
                        plugin.setLocalSetted(Boolean.parseBoolean(pullParser.nextText()));
                    }else if(XmlElement._NEED_LOAD_SO_FLIE.equalsIgnoreCase(pullParser.getName())) {
                        plugin.setNeedLoadSoFile(Boolean.parseBoolean(pullParser.nextText()));
                    }else if(XmlElement._PROJECTSUPPORT.equalsIgnoreCase(pullParser.getName())){
                         // Walks from the project-supported start tag through its children and
                         // adds the lower-cased text of each item. It stops when the parser's
                         // current name is project-supported again, which is its end tag. Text
                         // events have a null name, which equalsIgnoreCase treats as no match.
                         // Example: <project-supported><item>AbC</item></project-supported> adds
                         // abc.
                         while(true){
                             if(XmlElement._ITEM.equalsIgnoreCase(pullParser.getName())){
                                 plugin.addSupportedProjected(pullParser.nextText().toLowerCase());
                             }
                             pullParser.next();
                             if(XmlElement._PROJECTSUPPORT.equalsIgnoreCase(pullParser.getName())){
                                 break;
                             }
                         }
                    }else if(XmlElement._PROJECTUNSUPPORT.equalsIgnoreCase((pullParser.getName()))){
                        // The same walk for project-unsupported fills the list that the project
                        // filter checks first.
                        while(true){
                            if(XmlElement._ITEM.equalsIgnoreCase(pullParser.getName())){
                                plugin.addUnsupportedProjected(pullParser.nextText().toLowerCase());
                            }
                            pullParser.next();
                            if(XmlElement._PROJECTUNSUPPORT.equalsIgnoreCase(pullParser.getName())){
                                break;
                            }
                        }
                    }else if(XmlElement._NET_LOCATION_PERMISSION.equalsIgnoreCase(pullParser.getName())){
                        plugin.setNetLocationPermission(Boolean.parseBoolean(pullParser.nextText()));
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if (XmlElement._FRONTCAMERA.equalsIgnoreCase(pullParser.getName())) {

                    } else if (XmlElement._LOCALSETTED.equalsIgnoreCase(pullParser.getName())) {

                    } else if (XmlElement._INDEX.equalsIgnoreCase(pullParser.getName())) {

                    } else if (XmlElement._CLASS.equalsIgnoreCase(pullParser.getName())) {

                    } else if (XmlElement._PLUGIN.equalsIgnoreCase(pullParser.getName())) {

                    }else if(XmlElement._NET_LOCATION_PERMISSION.equalsIgnoreCase(pullParser.getName())){

                    }else if(XmlElement._NEED_LOAD_SO_FLIE.equalsIgnoreCase(pullParser.getName())) {

                    }

                    break;
                case XmlPullParser.START_DOCUMENT:

                    break;
            }
            eventType = pullParser.next();
        }
        // The stream is closed only on this normal path, so callers pass the stream in and need
        // not close it after a successful parse.
        inputStream.close();

        return plugin;
    }
}
