package com.taobao.statistic;

/**
 * The build information. Here is the output:
 * <p/>
 * <pre>
 * {@link Build#getBuildInfo()}: Usertrack_Android_Version(1.3.2)_Build(e01e69a2bb5747b99f1e1e9ff84e9a0b052c046a)_Release,
 * {@link Build#getBuildNumber()}: e01e69a2bb5747b99f1e1e9ff84e9a0b052c046a,
 * {@link Build#getBuildVersion()}: 1.3.2
 * </pre>
 */
public class Build implements IBuild{

    /**
     * Information of build.
     */
    @Override
    public String getBuildInfo() {
        // This must stay consistent with getBuildVersion and getBuildNumber, whose values appear
        // inside this string.
        return "Usertrack_Android_Version(1.3.2)_Build(e01e69a2bb5747b99f1e1e9ff84e9a0b052c046a)_Release";
    }

    /**
     * IdentSN of build.
     */
    @Override
    public String getBuildNumber() {
        return "e01e69a2bb5747b99f1e1e9ff84e9a0b052c046a";
    }

    /**
     * Version number of build.
     */
    @Override
    public String getBuildVersion() {
        return "1.3.2";
    }

}
