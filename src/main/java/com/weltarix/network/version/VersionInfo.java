/*
 * Version check response; checkVersion compares ApiCurrentVersion against the installed number.
 */
package com.weltarix.network.version;

public class VersionInfo {
    public int ApiCurrentVersion;
    public String FileName;
    public boolean NeedUpdate;
}
