/*
 * Data holder for one promoted app; every field is a public string with no checks.
 */
package unnamed;

/**
 * One app of the promotion list.
 */
public class RecommendAd {
    public String packageName;
    public String marketUrl;
    public String appName;
    public String appDes;
    public String iconPath;
    public String action;
    public String coverPath;
}
