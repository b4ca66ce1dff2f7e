/*
 * Reader screen activity whose getLayout returns null instead of a layout.
 */
package eldara.business.reader.presentation.view.activity;

import uniform.custom.activity.BaseAppCompatActivity;

public class ReaderActivity extends BaseAppCompatActivity {

    @Override
    protected Object getLayout() {
        return null;
    }
}
