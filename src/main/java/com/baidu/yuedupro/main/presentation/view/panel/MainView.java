/*
 * Lets a main screen receive a loaded pop model or the error from loading it.
 */
package com.baidu.yuedupro.main.presentation.view.panel;

import com.baidu.eldara.data.model.PopModel;

public interface MainView {

    void showPop(PopModel model);

    void showError(Exception e);
}
