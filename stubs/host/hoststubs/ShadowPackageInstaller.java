package hoststubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.oppo.camera.download.PackageInstallObserver;
import com.oppo.camera.download.PackageInstaller;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the system installer behind the hidden PackageManager.installPackage (reached by
 * download.PackageInstaller), which the host lacks: it reads the package archive, keeps a copy of it as
 * the installed code, gives the package a data directory, and adds it to Robolectric's package manager, so
 * that the package, its assets and its resources are then seen. The observer hears the result.
 */
@Implements(PackageInstaller.class)
public class ShadowPackageInstaller {
    private static final int INSTALL_REPLACE_EXISTING = 0x2;
    private static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
    private static final int INSTALL_FAILED_INVALID_APK = -2;
    private static final int INSTALL_FAILED_VERSION_DOWNGRADE = -25;

    @Implementation
    protected static void installPackage(PackageManager packageManager, Uri packageUri,
            PackageInstallObserver observer, int flags, String installerPackageName) throws Exception {
        File apk = new File(packageUri.getPath());
        PackageInfo info = apk.isFile() ? packageManager.getPackageArchiveInfo(apk.getPath(), 0) : null;
        int result = INSTALL_FAILED_INVALID_APK;
        if (info != null) {
            PackageInfo installed = null;
            try {
                installed = packageManager.getPackageInfo(info.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // a new package
            }
            if (installed != null && (flags & INSTALL_REPLACE_EXISTING) == 0) {
                result = INSTALL_FAILED_ALREADY_EXISTS;
            } else if (installed != null && installed.versionCode > info.versionCode) {
                result = INSTALL_FAILED_VERSION_DOWNGRADE;
            } else {
                install(packageManager, info, apk);
                result = PackageManager.INSTALL_SUCCEEDED;
            }
        }
        if (observer != null) {
            observer.packageInstalled(info != null ? info.packageName : null, result);
        }
    }

    /** Installs a package archive as the system does (also what a test uses to have a package installed). */
    public static PackageInfo install(PackageManager packageManager, File apk) throws Exception {
        PackageInfo info = packageManager.getPackageArchiveInfo(apk.getPath(), 0);
        install(packageManager, info, apk);
        return info;
    }

    private static void install(PackageManager packageManager, PackageInfo info, File apk) throws Exception {
        File root = RuntimeEnvironment.getTempDirectory().createIfNotExists("installed-" + info.packageName).toFile();
        File code = new File(root, "base.apk");
        Files.copy(apk.toPath(), code.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File data = new File(root, "data");
        data.mkdirs();
        info.applicationInfo.sourceDir = code.getPath();
        info.applicationInfo.publicSourceDir = code.getPath();
        info.applicationInfo.dataDir = data.getPath();
        shadowOf(packageManager).installPackage(info);
    }
}
