package com.misavan;

/**
 * One entry of MoreActivity's grid: its icon (a drawable id), title, page url and the two bottom
 * bar icons ("selected,unselected" ids).
 */
public class ProjectModel {

    private int icon;
    private String title;
    private String url;
    /**
     * Two drawable ids in one string, selected first: for the turntable it is home_03's id, a
     * comma, then home_02's id.
     */
    private String bottomIcon;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBottomIcon() {
        return bottomIcon;
    }

    public void setBottomIcon(String bottomIcon) {
        this.bottomIcon = bottomIcon;
    }
}
