/*
 * Click handler that starts a forced download and install of a fixed address through a given
 * UpdateUtils instance, then closes the dialog.
 */
package com.zenmemex.travel.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.zenmemex.travel.android.vo.UpdateVo;

class UpdateConfirmClickListener implements View.OnClickListener {

    /**
     * The fields are package-visible and never set here, so the creator must fill in all three
     * before a click.
     */
    Context context;
    UpdateUtils updateUtils;
    AlertDialog dialog;

    @Override
    public void onClick(View v) {
        UpdateVo updateVo = new UpdateVo();
        updateVo.setContent("正在下载示例应用");
        String downloadUrl = "http://files.example/00/3A/rBJCyVxrZ02AQMYCAhJ10cw9zTc.0.0.19";
        UpdateUtils.startDownload(updateUtils, context, downloadUrl, true, updateVo);
        dialog.dismiss();
    }

}
