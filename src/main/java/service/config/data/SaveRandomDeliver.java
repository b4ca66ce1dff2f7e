/*
 * Save strategy that ignores its input and stores nothing.
 */
package service.config.data;

import service.config.manager.ConfigCompat;

/**
 * description：不保存任何数据
 *
 */

public class SaveRandomDeliver implements ISaveDeliver {


    @Override
    public void deliver(ConfigCompat params) {



    }
}
