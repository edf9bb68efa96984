/*
 * Edits the auto-click plan held in RecordStore.currentRecord: its name, loop type and count, gap
 * time, and run mode with hour, minute and second. Every watcher and tab click writes straight
 * into that shared record as the user acts. onDismiss puts back the clone taken at construction
 * unless a save has set saved. Save checks the name and the time, calls the static saveCallback,
 * fixes the times for run-now, persists through GmSpaceRuleSpUtils and closes. runType tells the
 * three time watchers which group of time parts to write.
 */
package com.cydator.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.cydator.dialog2.PluginDialogFragment
import com.cydator.text.TextBuilder
import com.cydator.recordcore.RecordStore
import com.cydator.sdk.feature.model.GmPathRecordList
import com.cydator.sdk.feature.utils.GmSpaceRuleSpUtils
import com.cydator.toast.UiHelper

class SimulateClickSettingDialog : PluginDialogFragment() {

    /**
     * Captured when the fragment is constructed. Every watcher below writes straight into
     * RecordStore.currentRecord, so this clone is the only way to undo those edits.
     */
    override fun getLayoutName(): String = "gamehelper_simulate_click_record_setting"

    // Copy of the record as it was on opening, restored if the dialog closes without saving
    private var originalRecord: GmPathRecordList? =
        RecordStore.currentRecord?.clone()

    /**
     * Each tab's position in the list equals the loopType value it sets: 0 is infinite, 1 is a
     * fixed count. highlightTab(loopTabs, loopType) at the end depends on this.
     */
    val loopTabs = mutableListOf<TextView>()
    /**
     * Each tab's position equals the runType value it sets: 0 is now, 1 is a set time, 2 is a
     * countdown.
     */
    val runModeTabs = mutableListOf<TextView>()
    /**
     * Both types start from the stored record, or 0 when there is none. Each tab click sets the
     * field and the record together, so they stay equal while the dialog is open.
     */
    var loopType = RecordStore.currentRecord?.loopType ?: 0
    /**
     * The watchers read this field, not the record. With 1 they store the set-time parts, with 2
     * the countdown parts, and with any other value nothing.
     */
    var runType = RecordStore.currentRecord?.runType ?: 0

    /**
     * Every numeric field gets its starting text before its watcher, so opening values are neither
     * stripped nor clamped; the name field is set up the other way round. The tab listeners use
     * hourEdit, minuteEdit and secondEdit before those are assigned further down. This works only
     * because a click can come only after setupViews returns.
     */
    override fun setupViews() {
        val root = UiHelper.findChildWidget("gamehelper_simulate_click_setting_root", this.rootView) as FrameLayout
        // Posted so the size adjustment runs after the root has been attached and measured.
        root.post {
            UiHelper.adjustLayoutRange(root, 0.8f, 1.0f, 0.8f, 0.92f)
        }

        // Looked up before the name watcher is attached, because that watcher's first run, caused
        // by setText, already writes to it.
        val nameCount = UiHelper.findChildWidget("gamehelper_simulate_click_setting_name_count", this.rootView) as TextView
        val nameInput = UiHelper.findChildWidget("gamehelper_simulate_click_setting_edit_name", this.rootView) as EditText
        // The name watcher is attached before setText below, so the initial text also fills the
        // counter and is written back to the record.
        nameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter only shows the length against 30. This watcher does not cut longer
                // input.
                nameCount.text = "${sequence?.length ?: 0}/30"
                // A null sequence or a cleared field stores an empty name, which the save check
                // then rejects as blank.
                RecordStore.currentRecord?.name = sequence?.toString().orEmpty()
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })
        // With no current record the default is the base name plus the saved count + 1. With 4
        // saved records the suffix is 5.
        val currentName = RecordStore.currentRecord?.name
            ?: TextBuilder.start("默认方案")
                .append((GmSpaceRuleSpUtils.getAllRecordList().size + 1).toString())
                .toString()
        nameInput.setText(currentName)
        // Focus is set here so that the keyboard shown after the delay types into the name field.
        nameInput.requestFocus()
        // requestFocus alone does not open the keyboard. The short delay gives the window time to
        // take focus before showSoftInput.
        nameInput.postDelayed(Runnable {
            val inputManager =
                nameInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(nameInput, 0)
        }, 100)

        // These checks only decide whether to show the areas now. A stored type of 0 leaves an
        // area as the layout has it, and the tab clicks show or hide it afterwards.
        val timeArea = UiHelper.findChildWidget("gamehelper_simulate_click_setting_time_ll", this.rootView)
        val loopArea =
            UiHelper.findChildWidget("gamehelper_simulate_click_setting_loop_edit_fl", this.rootView)
        // When currentRecord is null, null != 0 is true, so both areas are shown.
        if (RecordStore.currentRecord?.loopType != 0) {
            UiHelper.show(loopArea)
        }
        if (RecordStore.currentRecord?.runType != 0) {
            UiHelper.show(timeArea)
        }

        val loopInput = UiHelper.findChildWidget("gamehelper_simulate_click_setting_loop_specify_edit", this.rootView) as EditText
        // Set before the watcher is attached, so the initial value is not stripped or clamped.
        loopInput.setText((RecordStore.currentRecord?.loopCount ?: 1).toString())
        loopInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                val value = sequence?.toString()
                // Clearing the field leaves the last stored count unchanged.
                if (!value.isNullOrEmpty()) {
                    // Each keystroke stores the digits so far: typing 1 and then 2 stores 1, then
                    // 12. The clamping pass below may store again.
                    RecordStore.currentRecord?.loopCount = value.toInt()
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                val value = editable?.toString() ?: return
                if (value.isNotEmpty()) {
                    // setText calls this watcher again, so "007" becomes "07" and then "7". Each
                    // pass removes one leading zero.
                    if (value.startsWith("0")) {
                        loopInput.setText(value.subSequence(1, value.length))
                        // Moves the cursor behind the last digit so that further typing appends to
                        // the number.
                        loopInput.setSelection(loopInput.text.length)
                    } else if (value.toInt() > 999) {
                        // Typing 1000 replaces the text with 999. That setText runs both callbacks
                        // again: onTextChanged stores 999, and the new pass finds neither a
                        // leading zero nor a value above 999, so the recursion stops.
                        loopInput.setText("999")
                        loopInput.setSelection(loopInput.text.length)
                    }
                }
            }
        })

        // Each tab is added just before its listener reads it back by index, so the order of these
        // additions fixes which list position maps to which loop type.
        loopTabs += UiHelper.findChildWidget("gamehelper_simulate_click_setting_loop_infinite", this.rootView) as TextView
        loopTabs[0].setOnClickListener {
            loopType = 0
            RecordStore.currentRecord?.loopType = 0
            highlightTab(loopTabs, 0)
            resetTab(loopTabs, 1)
            // Only the count area is hidden. loopCount keeps its last value in the record even
            // though the infinite type is now set.
            loopArea.visibility = View.GONE
        }

        loopTabs += UiHelper.findChildWidget("gamehelper_simulate_click_setting_loop_specify", this.rootView) as TextView
        loopTabs[1].setOnClickListener {
            loopType = 1
            RecordStore.currentRecord?.loopType = 1
            highlightTab(loopTabs, 1)
            resetTab(loopTabs, 0)
            UiHelper.show(loopArea)
        }

        val gapTime = UiHelper.findChildWidget("gamehelper_simulate_click_setting_loop_gap_edit", this.rootView) as EditText
        // The default of 300 applies only when there is no record, and it is set before the
        // watcher is attached.
        gapTime.setText((RecordStore.currentRecord?.gapTime ?: 300L).toString())
        gapTime.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                val value = sequence?.toString()
                // Clearing the field keeps the previous gapTime.
                if (!value.isNullOrEmpty()) {
                    // Stored as a Long as it is typed, so 1, then 5, then 0 stores 1, 15 and 150
                    // in turn.
                    RecordStore.currentRecord?.gapTime = value.toLong()
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                val value = editable?.toString() ?: return
                if (value.isNotEmpty()) {
                    if (value.startsWith("0")) {
                        gapTime.setText(value.subSequence(1, value.length))
                        gapTime.setSelection(gapTime.text.length)
                    } else if (value.toInt() > 86400000) {
                        // Text above 86,400,000, for example 90000000, is replaced by the cap. The
                        // rerun of onTextChanged then stores 86400000, and the next pass finds the
                        // value equal to the cap and changes nothing.
                        gapTime.setText(86400000.toString())
                        gapTime.setSelection(gapTime.text.length)
                    }
                }
            }
        })

        // Three run tabs at list positions 0, 1 and 2. Each click highlights its own index and
        // resets the other two, so only one tab looks selected.
        runModeTabs += UiHelper.findChildWidget("gamehelper_simulate_click_setting_run_mode_now", this.rootView) as TextView
        runModeTabs[0].setOnClickListener {
            runType = 0
            RecordStore.currentRecord?.runType = 0
            highlightTab(runModeTabs, 0)
            resetTab(runModeTabs, 1)
            resetTab(runModeTabs, 2)
            // Hiding the time area leaves the time parts in the record as they were. A run-now
            // save later replaces them with fixed values.
            timeArea.visibility = View.GONE
        }

        runModeTabs += UiHelper.findChildWidget("gamehelper_simulate_click_setting_run_mode_time", this.rootView) as TextView
        runModeTabs[1].setOnClickListener {
            // runType changes first, so from this click on the time watchers write hour, minute
            // and second.
            runType = 1
            RecordStore.currentRecord?.runType = 1
            // The copied texts are not clamped here; clamping happens only in afterTextChanged,
            // when a field's text changes.
            RecordStore.currentRecord?.apply { hour = hourEdit.text.toString(); minute = minuteEdit.text.toString(); second = secondEdit.text.toString() }
            highlightTab(runModeTabs, 1)
            resetTab(runModeTabs, 0)
            resetTab(runModeTabs, 2)
            UiHelper.show(timeArea)
        }

        runModeTabs += UiHelper.findChildWidget("gamehelper_simulate_click_setting_run_mode_countdown", this.rootView) as TextView
        runModeTabs[2].setOnClickListener {
            // From this click on, the time watchers write countDownHour, countDownMinute and
            // countDownSecond.
            runType = 2
            RecordStore.currentRecord?.runType = 2
            RecordStore.currentRecord?.apply { countDownHour = hourEdit.text.toString(); countDownMinute = minuteEdit.text.toString(); countDownSecond = secondEdit.text.toString() }
            highlightTab(runModeTabs, 2)
            resetTab(runModeTabs, 0)
            resetTab(runModeTabs, 1)
            UiHelper.show(timeArea)
        }

        hourEdit = UiHelper.findChildWidget("gamehelper_simulate_click_setting_hour_edit", this.rootView) as EditText
        // These setText calls run before the watcher is attached. They must: the watcher touches
        // minuteEdit, which is not assigned until later. With runType 0 the fields stay empty.
        // Switching tabs keeps what the fields show and stores it as the new tab's times.
        RecordStore.currentRecord?.let {
            if (runType == 1) {
                hourEdit.setText(it.hour)
            } else if (runType == 2) {
                hourEdit.setText(it.countDownHour)
            }
        }
        hourEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // onTextChanged runs before afterTextChanged. Typing "05" first stores "05" and moves
            // focus to the minute field. The strip then sets "5", which runs this again and stores
            // "5".
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // null becomes "00", but an empty field is stored as "". The save check skips
                // blank parts.
                val value = sequence?.toString() ?: "00"
                // With runType 0 nothing is stored, yet two characters still move focus to the
                // minute field.
                if (runType == 1) {
                    RecordStore.currentRecord?.hour = value
                } else if (runType == 2) {
                    RecordStore.currentRecord?.countDownHour = value
                }
                // Two digits entered: move on to the minute field
                if (sequence?.toString()?.length == 2) {
                    minuteEdit.requestFocus()
                    minuteEdit.setSelection(minuteEdit.text.length)
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                val value = editable?.toString() ?: return
                // A set-time hour can be at most 23. A countdown hour can be up to 99.
                val maxValue = if (runType == 1) 23 else 99
                if (value.isNotEmpty()) {
                    // A lone 0 also starts with 0 and becomes empty, so the field never keeps 0
                    // itself. An empty part counts as blank in the save check.
                    if (value.startsWith("0")) {
                        hourEdit.setText(value.subSequence(1, value.length))
                        hourEdit.setSelection(hourEdit.text.length)
                    } else if (value.toInt() > maxValue) {
                        // With runType 1, a typed 25 becomes 23. With runType 2, 25 stays, and
                        // only values from 100 up become 99.
                        hourEdit.setText(maxValue.toString())
                        hourEdit.setSelection(hourEdit.text.length)
                    }
                }
            }
        })

        // Follows the same pattern as the hour field: starting text from the record's part for the
        // current runType, then the watcher.
        minuteEdit = UiHelper.findChildWidget("gamehelper_simulate_click_setting_minute_edit", this.rootView) as EditText
        RecordStore.currentRecord?.let {
            if (runType == 1) {
                minuteEdit.setText(it.minute)
            } else if (runType == 2) {
                minuteEdit.setText(it.countDownMinute)
            }
        }
        minuteEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                val value = sequence?.toString() ?: "00"
                // Writes only the minute of the active run type.
                if (runType == 1) {
                    RecordStore.currentRecord?.minute = value
                } else if (runType == 2) {
                    RecordStore.currentRecord?.countDownMinute = value
                }
                // Two digits entered: move on to the second field
                if (sequence?.toString()?.length == 2) {
                    // Only a length of exactly two moves focus: 4 waits and 45 moves on. A typed
                    // 05 moves on and is then stripped to 5 without moving again.
                    secondEdit.requestFocus()
                    secondEdit.setSelection(secondEdit.text.length)
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                val value = editable?.toString() ?: return
                // Minutes cap at 59 in both run types, so 75 becomes 59.
                val maxValue = 59
                if (value.isNotEmpty()) {
                    if (value.startsWith("0")) {
                        minuteEdit.setText(value.subSequence(1, value.length))
                        minuteEdit.setSelection(minuteEdit.text.length)
                    } else if (value.toInt() > maxValue) {
                        minuteEdit.setText(maxValue.toString())
                        minuteEdit.setSelection(minuteEdit.text.length)
                    }
                }
            }
        })

        // This field is last in the chain. Its watcher stores and clamps the second but moves
        // focus nowhere.
        secondEdit = UiHelper.findChildWidget("gamehelper_simulate_click_setting_second_edit", this.rootView) as EditText
        RecordStore.currentRecord?.let {
            if (runType == 1) {
                secondEdit.setText(it.second)
            } else if (runType == 2) {
                secondEdit.setText(it.countDownSecond)
            }
        }
        secondEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                val value = sequence?.toString() ?: "00"
                if (runType == 1) {
                    RecordStore.currentRecord?.second = value
                } else if (runType == 2) {
                    RecordStore.currentRecord?.countDownSecond = value
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                val value = editable?.toString() ?: return
                // Seconds cap at 59 as well, so 60 becomes 59.
                val maxValue = 59
                if (value.isNotEmpty()) {
                    if (value.startsWith("0")) {
                        secondEdit.setText(value.subSequence(1, value.length))
                        secondEdit.setSelection(secondEdit.text.length)
                    } else if (value.toInt() > maxValue) {
                        secondEdit.setText(maxValue.toString())
                        secondEdit.setSelection(secondEdit.text.length)
                    }
                }
            }
        })

        // Leaving without saving keeps saved false, so onDismiss puts back the original record.
        UiHelper.setOnClick(UiHelper.findChildWidget("gamehelper_simulate_click_setting_exit", this.rootView)) {
            dismissAllowingStateLoss()
        }

        UiHelper.setOnClick(UiHelper.findChildWidget("gamehelper_simulate_click_setting_save", this.rootView)) {
            // Save order: check the name, check the time for runType 1 or 2, run saveCallback,
            // reset times for run-now, then persist and close.
            RecordStore.currentRecord?.let {
                // isBlank rejects a name made only of spaces as well as an empty one. The first
                // check that fails shows its message and leaves the dialog open. The time check
                // reads the record's runType, which the tab clicks keep equal to the field.
                if (it.name.isBlank()) {
                    UiHelper.showMessage("方案名称不能为空~", 0, 1)
                } else if (it.runType == 0 || if (it.runType == 1) {
                        // Scheduled run: at least one of hour/minute/second must be positive
                        (it.hour.isNotBlank() && it.hour.toInt() > 0) || (it.minute.isNotBlank() && it.minute.toInt() > 0) || (it.second.isNotBlank() && it.second.toInt() > 0)
                    } else {
                        // Countdown run: at least one countdown part must be positive
                        (it.countDownHour.isNotBlank() && it.countDownHour.toInt() > 0) || (it.countDownMinute.isNotBlank() && it.countDownMinute.toInt() > 0) || (it.countDownSecond.isNotBlank() && it.countDownSecond.toInt() > 0)
                    }
                ) {
                    // Set before dismissing so that onDismiss keeps the edited record.
                    saved = true
                    // saveCallback must be assigned before save is pressed. Reading an unset
                    // lateinit throws. It runs before the run-now reset and the persist below.
                    saveCallback()
                    // Run-now records are stored with fixed time values, and the countdown second
                    // is "10".
                    if (runType == 0) {
                        RecordStore.currentRecord?.hour = "00"
                        RecordStore.currentRecord?.minute = "00"
                        RecordStore.currentRecord?.second = "00"
                        RecordStore.currentRecord?.countDownHour = "00"
                        RecordStore.currentRecord?.countDownMinute = "00"
                        RecordStore.currentRecord?.countDownSecond = "10"
                    }
                    // A non-blank id means the record already exists, so the message reports an
                    // update.
                    UiHelper.showMessage(
                        if (RecordStore.currentRecord?.id?.isNotBlank() == true) "修改成功~" else "保存成功~",
                        0,
                        1
                    )
                    RecordStore.currentRecord?.let {
                        // The record is persisted after the run-now reset, so a runType 0 plan is
                        // stored with the fixed times rather than whatever the fields held.
                        GmSpaceRuleSpUtils.saveOrUpdatePathRecord(it)
                    }
                    UiHelper.logInfo(">>>>>>>>>> 保存： ${RecordStore.currentRecord.toString()}")
                    // saved is already true here, so the onDismiss this triggers keeps the edited
                    // record.
                    dismissAllowingStateLoss()
                } else {
                    // Reached for runType 1 or 2 when no time part is a positive number, for
                    // example when all three parts are empty after zeros were stripped.
                    UiHelper.showMessage("请输入时间~", 0, 1)
                }
            } ?: UiHelper.showMessage("请检查输入参数~", 0, 1)
        }

        // The stored types select the initial tabs. This works only because the list indexes match
        // the type values.
        highlightTab(loopTabs, loopType)
        highlightTab(runModeTabs, runType)
    }

    /**
     * Marks one tab as selected by putting the accent color on the background and white on the
     * text. resetTab swaps the two back. Neither touches other tabs, so callers reset the rest
     * themselves.
     */
    fun highlightTab(tabList: MutableList<TextView>, index: Int) {
        // Indexes past the end are ignored, so calls like resetTab(loopTabs, 1) do nothing before
        // the second tab is added.
        if (tabList.isEmpty() || index >= tabList.size) return
        tabList[index].setBackgroundColor(Color.parseColor("#FF00BCC6"))
        tabList[index].setTextColor(Color.WHITE)
    }

    fun resetTab(tabList: MutableList<TextView>, index: Int) {
        if (tabList.isEmpty() || index >= tabList.size) return
        tabList[index].setBackgroundColor(Color.WHITE)
        tabList[index].setTextColor(Color.parseColor("#FF00BCC6"))
    }

    /**
     * Assigned during setupViews. The run tab clicks and the watchers of the earlier time fields
     * read them only after that.
     */
    lateinit var hourEdit: EditText
    lateinit var minuteEdit: EditText
    lateinit var secondEdit: EditText
    /**
     * Becomes true only when a save passes its checks. onDismiss reads it to decide between
     * keeping the edits and restoring the clone.
     */
    var saved = false

    /**
     * Unless save succeeded, the record goes back to the clone from opening, which may be null.
     */
    override fun onDismiss(dialog: DialogInterface) {
        // super runs first, so the base class's listener hears of the dismissal while
        // currentRecord still holds the edits; the restore comes after.
        super.onDismiss(dialog)
        if (!saved) {
            RecordStore.currentRecord = originalRecord
        }
    }

    /**
     * The companion is named Holder. Callers set saveCallback through it before save can be
     * pressed, and the value stays after the dialog is gone.
     */
    companion object Holder {
        /**
         * A shared static callback. The last assignment applies to every instance of this dialog.
         */
        lateinit var saveCallback: () -> Unit
    }
}
