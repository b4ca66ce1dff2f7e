/*
 * Renders one font row: either a title or a name image, the size text, and one of three controls,
 * namely the action button, the in-use icon or the delete button. bindEntity chooses the controls.
 * In delete mode it offers delete unless the font is locally configured; otherwise it checks
 * whether the font is the saved font family, then maps the download state to a button state kept
 * in the state field. onClick reads that field to ask BDFontListManager to use or download the
 * font, with network and Wi-Fi checks first, and the delete button asks for confirmation unless
 * the font is in use. The hosting Context is cast to Activity for its dialogs.
 */
package font.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.bdreader.ui.widget.YueduText;

import component.imageload.api.ImageDisplayer;
import component.toolkit.utils.App;
import component.toolkit.utils.NetworkUtils;

import font.entity.FontEntity;
import font.manager.BDFontListManager;

import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.utils.manager.FontManager;
import uniform.ydcustom.widget.baseview.YueduMsgDialog;

import eldara.business.reader.R;

public class FontListItemView extends RelativeLayout implements View.OnClickListener {
    /**
     * Button states for the action button, separate from FontEntity's download-state constants.
     * onClick acts only on USE and DOWNLOAD, so taps in the other states do nothing.
     */
    private static final int FONT_STATE_USE = 100;
    private static final int FONT_STATE_DOWNLOAD = 101;
    private static final int FONT_STATE_DOWNLOADING = 102;
    private static final int FONT_STATE_WAITING = 103;

    private ImageView fontNameIcon;
    private YueduText titleText;
    private YueduText sizeText;
    private YueduText actionButton;
    private ImageView usedIcon;
    private ImageView deleteButton;

    private FontEntity fontEntity;
    /**
     * Starts as FONT_STATE_DOWNLOAD and changes only in updateButtonState. The in-use and
     * delete-mode paths leave it unchanged, but they hide the action button.
     */
    private int state = 101;

    public FontListItemView(Context context) {
        super(context);
        initView(context);
    }

    public FontListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FontListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context c) {
        // Inflating with this as root attaches the layout's children here, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(c).inflate(R.layout.font_list_item_layout, this);

        fontNameIcon = (ImageView) findViewById(R.id.font_list_item_font_name_ico);
        titleText = (YueduText) findViewById(R.id.font_list_item_file_Title);
        sizeText = (YueduText) findViewById(R.id.font_list_item_file_size);
        actionButton = (YueduText) findViewById(R.id.font_list_item_btn);
        actionButton.setOnClickListener(this);
        usedIcon = (ImageView) findViewById(R.id.font_is_used);
        deleteButton = (ImageView) findViewById(R.id.font_to_delete_btn);
        deleteButton.setOnClickListener(this);
    }

    public void bindEntity(FontEntity entity, boolean showDelete) {
        fontEntity = entity;
        // Forces the row visible on every bind.
        setVisibility(VISIBLE);
        titleText.setText(entity.mFontTitle);
        sizeText.setText(entity.mFileSize);

        // Locally configured fonts show their title text. All others show a name image loaded
        // through ImageDisplayer, with the default cover as a placeholder.
        if (entity.mLocalDownloadState == FontEntity.DOWNLOAD_STATE_LOCAL_CONFIG) {
            titleText.setVisibility(VISIBLE);
            fontNameIcon.setVisibility(GONE);
        } else {
            fontNameIcon.setVisibility(VISIBLE);
            titleText.setVisibility(GONE);
            ImageDisplayer.with(App.getInstance().app).load(entity.mFontNameIcon).placeholder(R.drawable.new_book_detail_default_cover).into(fontNameIcon);
        }

        if (showDelete) {
            showDownloadedState(entity);
        } else {
            // The in-use check runs first, so the saved font shows the in-use icon whatever its
            // download state. mFontFamily must be non-null for equals.
            if (entity.mFontFamily.equals(FontManager.getInstance().getSavedFontFamily())) {
                showInUseState();
            } else if (entity.mLocalDownloadState == FontEntity.DOWNLOAD_STATE_NO) {
                updateButtonState(FONT_STATE_DOWNLOAD);
            } else if (entity.mLocalDownloadState == FontEntity.DOWNLOAD_STATE_ING) {
                updateButtonState(FONT_STATE_DOWNLOADING);
            } else if (entity.mLocalDownloadState == FontEntity.DOWNLOAD_STATE_WAITING) {
                updateButtonState(FONT_STATE_DOWNLOADING);
            } else if (entity.mLocalDownloadState == FontEntity.DOWNLOAD_STATE_ED) {
                updateButtonState(FONT_STATE_USE);
            } else if (entity.mLocalDownloadState == FontEntity.DOWNLOAD_STATE_LOCAL_CONFIG) {
                updateButtonState(FONT_STATE_USE);
            }
        }
    }

    private void showInUseState() {
        actionButton.setVisibility(GONE);
        deleteButton.setVisibility(GONE);
        usedIcon.setVisibility(VISIBLE);
    }

    /**
     * Delete-mode controls: the action button and in-use icon are hidden, and the delete button is
     * shown except for locally configured fonts.
     */
    private void showDownloadedState(FontEntity entity) {
        actionButton.setVisibility(GONE);
        usedIcon.setVisibility(GONE);
        if (entity.mLocalDownloadState == FontEntity.DOWNLOAD_STATE_LOCAL_CONFIG) {
            deleteButton.setVisibility(GONE);
        } else {
            deleteButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Each call hides the in-use icon and delete button, shows the action button, and records the
     * state that onClick will read.
     */
    private void updateButtonState(int state) {
        usedIcon.setVisibility(GONE);
        deleteButton.setVisibility(GONE);
        actionButton.setVisibility(VISIBLE);
        this.state = state;
        switch (state) {
            case FONT_STATE_USE:
                actionButton.setText("使用");
                break;

            case FONT_STATE_DOWNLOAD:
                actionButton.setText("下载");
                break;

            case FONT_STATE_DOWNLOADING:
                if (fontEntity != null) {
                    // The label is built from the entity's progress. Example: mDownLoadProgress 42
                    // gives "42%".
                    actionButton.setText(fontEntity.mDownLoadProgress + "%");
                }
                break;

            case FONT_STATE_WAITING:
                if (fontEntity != null) {
                    actionButton.setText("等待..");
                }

                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == actionButton) {
            switch (state) {
                case FONT_STATE_USE:
                    BDFontListManager.getInstance().useFont(fontEntity);
                    break;
                case FONT_STATE_DOWNLOAD:
                    // With no network, a toast is shown and the method returns, leaving state and
                    // entity unchanged.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        YdProToastUtils.showToast(getContext().getString(R.string.font_download_not_have_network));
                        return;
                    }

                    // On a connection other than Wi-Fi, the download starts only after the
                    // dialog's positive button is pressed. Any button press dismisses the dialog.
                    if (!NetworkUtils.isWifiConnected()) {
                        final YueduMsgDialog dialog = new YueduMsgDialog((Activity) getContext());
                        dialog.setMessage(App.getInstance().app.getString(R.string.font_download_not_on_wifi));
                        dialog.setPositiveText(App.getInstance().app.getString(R.string.confirm));
                        dialog.setButtonsClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.positive) {
                                    BDFontListManager.getInstance().downloadFont(fontEntity);
                                    // Marking the entity as downloading right after the request
                                    // means a later rebind of it shows progress instead of the
                                    // download button.
                                    fontEntity.mLocalDownloadState = FontEntity.DOWNLOAD_STATE_ING;
                                    updateButtonState(FONT_STATE_DOWNLOADING);
                                }
                                if (dialog != null)
                                    dialog.dismiss();
                            }
                        });
                        dialog.show(false);
                        // Returning here keeps the download below from starting before the user
                        // confirms.
                        return;
                    }


                    BDFontListManager.getInstance().downloadFont(fontEntity);
                    fontEntity.mLocalDownloadState = FontEntity.DOWNLOAD_STATE_ING;
                    updateButtonState(FONT_STATE_DOWNLOADING);

                    break;
            }
        } else if (view == deleteButton) {
            // The currently saved font family cannot be deleted and gets a toast instead. Only
            // other fonts reach the confirmation dialog.
            if (fontEntity.mFontFamily.equals(FontManager.getInstance().getSavedFontFamily())) {
                YdProToastUtils.showToast(App.getInstance().app.getString(R.string.font_download_is_used));
            } else {
                final YueduMsgDialog dialog = new YueduMsgDialog((Activity) getContext());
                dialog.setMessage(App.getInstance().app.getString(R.string.font_download_delete_msg));
                dialog.setPositiveText(App.getInstance().app.getString(R.string.confirm));
                dialog.setButtonsClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.positive) {
                            // No callback is passed, so this row does not change itself here.
                            BDFontListManager.getInstance().deleteFont(fontEntity, null);
                        }
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
                dialog.show(false);
            }
        }
    }
}
