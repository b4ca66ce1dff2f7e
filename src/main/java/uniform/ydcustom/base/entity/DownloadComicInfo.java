/*
 * Serializable record of cached comic information: id, cover, name, update time and user ids, with
 * plain getters and setters. There is no JSON mapping here.
 */
package uniform.ydcustom.base.entity;

import java.io.Serializable;

/**
 * 类说明：记录Comic缓存的信息
 *
 */

public class DownloadComicInfo implements Serializable {
    private String comicId;
    private String comicCover;
    private String comicName;
    /**
     * Long value, 0 until setUpdateTime is called.
     */
    private long updateTime;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    /**
     * Holds all user ids in a single String; this class neither splits nor joins it.
     */
    private String userIds;

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getComicCover() {
        return comicCover;
    }

    public void setComicCover(String comicCover) {
        this.comicCover = comicCover;
    }

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }
}
