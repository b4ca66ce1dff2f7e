/*
 * Strategy contract that stores the unpacked config data described by a ConfigCompat.
 */
package service.config.data;

import service.config.manager.ConfigCompat;

/**
 * description：保存数据
 */

public interface ISaveDeliver {

    void deliver(ConfigCompat params);
}
