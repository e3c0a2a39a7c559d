package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * One driving range choice of the customization screen, e.g. drive "1-2h", distance "80-160".
 */
public class DistanceVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String drive; // 驾车时间 (search value)
    private String driveTitle; // 驾车时间 (shown)
    private String distance; // 距离范围, km (search value)
    private String distanceTitle; // 距离范围 (shown)
    private boolean select; // 是否选中

    public String getDrive() {
        return drive;
    }

    public void setDrive(String drive) {
        this.drive = drive;
    }

    public String getDriveTitle() {
        return driveTitle;
    }

    public void setDriveTitle(String driveTitle) {
        this.driveTitle = driveTitle;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistanceTitle() {
        return distanceTitle;
    }

    public void setDistanceTitle(String distanceTitle) {
        this.distanceTitle = distanceTitle;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
