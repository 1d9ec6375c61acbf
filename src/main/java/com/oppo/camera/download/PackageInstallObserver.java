package com.oppo.camera.download;

/**
 * Told the result of a package install. Takes the place of the framework's hidden
 * IPackageInstallObserver; PackageInstaller hands it to the platform installer where there is one.
 */
public interface PackageInstallObserver {
    void packageInstalled(String packageName, int returnCode);
}
