/*
 * Serializable wrapper carrying the Android ad entity in the android field.
 */
package service.ad.entity;

import java.io.Serializable;

/**
 * 不同终端Template实体类
 */
public class TplDataEntity implements Serializable{

    public AndroidEntity android;
}
