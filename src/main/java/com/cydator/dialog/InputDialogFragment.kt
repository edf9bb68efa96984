/*
 * Dialog for naming a new record or renaming an existing one. The companion's show functions store
 * the record id, name, listener and config in static fields and then show a new fragment;
 * onBindView reads those fields to pick the prompt text and prefill the input, so they must be set
 * before the view is bound. A later call overwrites them for any dialog still open.
 */
package com.cydator.dialog

import android.annotation.SuppressLint
import android.app.FragmentManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cydator.callback.InputListener
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig
import com.cydator.toast.UiHelper

class InputDialogFragment : BaseBottomDialog<InputDialogFragment>() {

    override fun getLayoutName(): String {
        return "gamehelper_click_input_dialog"
    }

    @SuppressLint("ServiceCast")
    override fun onBindView(view: View) {

        var tip = UiHelper.findChildWidget("et_tip", view) as TextView
        // An empty recordId means a new record, which show always passes; any other id gets the
        // rename prompt.
        tip.text = if(InputDialogFragment.recordId.isEmpty()) "请填写脚本名称" else "修改方案名称"

        var count = UiHelper.findChildWidget("et_count", view) as TextView
        var input = UiHelper.findChildWidget("et_input", view) as EditText
        // The counter shows the current length out of 30, e.g. 7/30. The watcher is attached
        // before setText so that prefilling the name also fills the counter.
        input.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                removedCount: Int,
                addedCount: Int
            ) {

            }

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                removedCount: Int,
                addedCount: Int
            ) {

                count.text = "${s?.length ?: 0}/30"
            }
        })
        input.setText(InputDialogFragment.recordName)
        input.requestFocus()
        // The focus runnable is posted to run 100 ms after binding rather than at once.
        input.postDelayed(InputFocusRunnable(this, input), 100)

        UiHelper.findChildWidget("save_cancel", view).setOnClickListener(InputCancelClickListener(this))
        UiHelper.findChildWidget("save_ok", view).setOnClickListener(SaveRuleClickListener(input, this))
    }

    companion object InputDialogCompanion {

        var recordId = ""
        var recordName = ""
        var listener: InputListener? = null
        var config: GmSpaceLinkerConfig = GmSpaceLinkerConfig()

        //新增
        fun show(fragmentManager: FragmentManager, config: GmSpaceLinkerConfig, recordName: String,
                 listener: InputListener):InputDialogFragment{

            // Adding is showWithId with an empty id.
            return showWithId(fragmentManager, config, "", recordName, listener)
        }

        //修改
        fun showWithId(fragmentManager: FragmentManager, config: GmSpaceLinkerConfig,
                       recordId: String, recordName: String, listener: InputListener):InputDialogFragment{

            InputDialogFragment.listener = listener
            InputDialogFragment.config = config
            InputDialogFragment.recordId = recordId
            InputDialogFragment.recordName = recordName

            val inputDialogFragment = InputDialogFragment()
            inputDialogFragment.setGravity(Gravity.CENTER)
            inputDialogFragment.showDialog(fragmentManager)
            inputDialogFragment.setFocusViewId(UiHelper.getIdResId("et_input"))
            return inputDialogFragment
        }
    }
}
