/*
 * Shows a connected device's settings in an editable form and sends the edits back. The fragment
 * keeps one DcSettings object. A read loader fills it, and onCheckViewHolder copies it into the
 * widgets. Edits flow back through the shared OnActionAdapter: spinner picks, switches and radio
 * buttons set bits or fields at once, while text fields are parsed, range-checked and stored when
 * focus changes. writeDcSettings starts the write loader only while tank 1's O2 passes
 * isDcSettingsValid. MOD and AMD labels are recomputed from the same object whenever a gas, ppO2
 * or depth unit changes.
 */
package ch.brivato.android.trak.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import ch.brivato.android.trak.R;
import ch.brivato.android.trak.exception.UsbNotConnectedException;
import ch.brivato.android.trak.loader.DcSettingsLoader;
import ch.brivato.android.trak.loader.DcSettingsWriteLoader;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.persistence.entity.Brightness;
import ch.brivato.cplib.persistence.entity.DcSettings;
import ch.brivato.cplib.persistence.entity.DiveMode;
import ch.brivato.cplib.persistence.entity.Settings;
import ch.brivato.cplib.persistence.entity.Uom;
import ch.brivato.cplib.util.DateUtils;
import ch.brivato.cplib.util.TCUtils;
import ch.brivato.cplib.util.UnitUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class DcSettingsFragment extends AbstractConnectFragment<DcSettingsFragment.ViewHolder> {
    /**
     * Placeholder text for a tank that is off or has no value. onUpdateViewHolder and
     * setUserinterfaceEntriesEnable overwrite it with R.string.novalue, so the literal only
     * applies before the first view update. Because the field is static, every instance of this
     * fragment shares the last value written.
     */
    private static String TANK_OFF = "---";
    private DcSettingsLoaderCallback settingsLoaderCallback;
    private DcSettingsWriteLoaderCallback settingsWriteLoaderCallback;
    private DatePickerFragment dateFragment;
    private TimePickerFragment timePickerFragment;
    /**
     * Holds the device date and time shown in the date and time fields, in GMT with the UTC offset
     * already added. onCheckViewHolder creates it from the device counter, the pickers edit it,
     * and saveCalendarToDcSettings turns the displayed text back into the counter.
     */
    private Calendar deviceCalendar;
    private MasterDataService masterDataService;
    /**
     * One listener object serves every widget and dialog on the page. Each callback switches on
     * the view or parent id, so adding a widget means adding a case there as well as registering
     * the listener in onUpdateViewHolder.
     */
    private OnActionAdapter actionAdapter = new OnActionAdapter();
    private ProgressDialog dialogProgress;
    /**
     * Unit set used by the depth and pressure formatters. createUomSettings fills it with metric
     * defaults, and getUomSettings overwrites it from the settings1 flags on each call. It is null
     * until onCheckViewHolder has run.
     */
    private Settings uomSettings;
    /**
     * True when tank reserve is entered and shown in bar, false for psi. It is taken from the
     * SET1_UNIT_PSI bit on a callback update and changed by the pressure radio buttons. It picks
     * the accepted reserve range in onFocusChange: 20–120 in bar, 300–1750 in psi.
     */
    private boolean isPressureInBar;
    /**
     * Mirrors whether trimix is on. It controls whether helium and ppO2-min widgets are visible,
     * and it lowers the minimum O2 accepted in onFocusChange: 18% instead of 21% for tank 1, 8%
     * instead of 21% for tanks 2 and 3.
     */
    private boolean isTrimix = false;
    /**
     * Whether the tank 2 inputs are active, kept in step by setTank2Enable. The helium and ppO2
     * focus handlers for tank 2 do nothing while it is false.
     */
    private boolean stateTank2 = false;
    private boolean stateTank3 = false;
    /**
     * Next id for initLoader. Each read or write uses the current value and then increments it, so
     * no two requests in this fragment share an id.
     */
    private int loaderId;
    /**
     * The single settings object the whole form reads and edits. It starts empty, and
     * onDcSettingsReadFinished or onCheckViewHolder replace it as a whole. Listeners change it in
     * place, and that is the data the write loader is expected to send.
     */
    DcSettings dcSettings = new DcSettings();
    HashMap<String, List<String>> listDataChild;
    List<String> listDataHeader;
    private int mYear, mDay, mHour, mMinute, mMonth;

    public void setMasterDataService(MasterDataService masterDataService) {
        this.masterDataService = masterDataService;
    }

    public MasterDataService getMasterDataService() {
        return this.masterDataService;
    }

    protected DcSettingsLoaderCallback getDcSettingsLoaderCallback() {
        if (settingsLoaderCallback == null) {
            settingsLoaderCallback = new DcSettingsLoaderCallback();
        }
        return settingsLoaderCallback;
    }

    protected DcSettingsWriteLoaderCallback getDcSettingsWriteLoaderCallback() {
        if (settingsWriteLoaderCallback == null) {
            settingsWriteLoaderCallback = new DcSettingsWriteLoaderCallback();
        }
        return settingsWriteLoaderCallback;
    }

    public DcSettings getDcSettings() {
        return dcSettings;
    }

    public void setDcSettings(DcSettings dcSettings) {
        this.dcSettings = dcSettings;
    }

    /**
     * Formats only the date part, using DateUtils' zero-offset format. Because deviceCalendar
     * already has the UTC offset added, the text shows device local time without a second timezone
     * shift.
     */
    private String getDateAsText(Calendar calendar) {
        DateFormat df = DateUtils.getDateFormatOffsetZero();
        return df.format(calendar.getTime());
    }

    private String getTimeAsText(Calendar calendar) {
        DateFormat tf = DateUtils.getTimeFormatOffsetZero();
        return tf.format(calendar.getTime());
    }

    /******************************************** loader ****************************************************************************
     */

    public void readDcSettings() {
        // Starts an asynchronous read. The result does not arrive here: it reaches
        // onDcSettingsReadFinished through DcSettingsLoaderCallback.onLoadFinished.
        initLoader(loaderId++, getDcSettingsLoaderCallback());
    }

    /**
     * Writing is refused unless tank 1's O2 is at least 18%. On refusal an info dialog is shown
     * and every editable control is disabled, so the user cannot keep editing until the view is
     * refreshed.
     */
    public void writeDcSettings() {
        if (isDcSettingsValid()) {
            initLoader(loaderId++, getDcSettingsWriteLoaderCallback());
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle(R.string.fragment_connect_info);
            alertDialog.setMessage(getContext().getText(R.string.fragment_dcsettings_data_invalid));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getText(R.string.dialog_button_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            setUserinterfaceEntriesEnable(false);
        }
    }

    /**
     * The only validity rule: tank 1 O2 must be at least 18. A new DcSettings whose O2 is still 0
     * fails, which also keeps tank 1's MOD and AMD at the placeholder text.
     */
    public boolean isDcSettingsValid() {
        return (getDcSettings().getO2MixT1() >= 18);
    }

    /**
     * Reached through actionAdapter when the progress dialog's OK button is pressed. Only the
     * neutral button closes the dialog, and the progress dialog is not cancelable, so this button
     * is the way out.
     */
    protected void onProgressDialogButtonClick(DialogInterface dialog, int which) {
        Log.i(this.getClass().getName(), "onProgressDialogButtonClick: "+which);
        if (which == AlertDialog.BUTTON_NEUTRAL) {
            dialog.dismiss();
        }
    }

    /**
     * Read and write share one ProgressDialog instance. The title (download or upload) is set only
     * when the dialog is first built, so after that each call changes only the message. Both
     * finish handlers later replace the title anyway.
     */
    protected ProgressDialog getProgressDialogRead() {
        if (dialogProgress == null) {
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getText(R.string.dialog_button_ok), actionAdapter);
            progressDialog.setTitle(R.string.dialog_progress_title_download);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogProgress = progressDialog;
        }
        dialogProgress.setMessage(getText(R.string.loader_settings_read_message));
        return dialogProgress;
    }

    protected ProgressDialog getProgressDialogWrite() {
        if (dialogProgress == null) {
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getText(R.string.dialog_button_ok), actionAdapter);
            progressDialog.setTitle(R.string.dialog_progress_title_upload);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogProgress = progressDialog;
        }
        dialogProgress.setMessage(getText(R.string.loader_settings_write_message));
        return dialogProgress;
    }

    /**
     * Called on the UI thread with the loader's result, where null means the read failed. On
     * success the object replaces the current settings and is marked in sync, onUpdateView
     * rebuilds the form, and the pairing widgets are reset. On failure a warning is shown and the
     * inputs are disabled.
     */
    private void onDcSettingsReadFinished(DcSettings dcSettings) {
        Log.i(this.getClass().getName(), "settings read finished");
        ProgressDialog progressDialog = getProgressDialogRead();
        progressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
        progressDialog.setTitle(R.string.dialog_progress_title_finished);
        // A null result leaves the previous DcSettings in place. Only the UI state changes in that
        // branch.
        if (dcSettings != null) {
            setDcSettings(dcSettings);
            setDcSettingsOutOfSync(false);
            onUpdateView();
            progressDialog.setMessage(getContext().getText(R.string.dialog_progress_settings_read_finished));
            refreshPairingUI();
        } else {
            progressDialog.setTitle(R.string.fragment_connect_warning);
            String message = getContext().getText(R.string.fragment_dcsettings_transfer_failed) + "";
            progressDialog.setMessage(Html.fromHtml(message));
            setUserinterfaceEntriesEnable(false);
        }
        // Runs on both outcomes, so after any completed read setDcType receives 0.
        setDcType((short) 0);
    }

    /**
     * The write loader reports only true or false. True only updates the dialog text and clears
     * the pairing-delete checkboxes. False disables the form the same way a failed read does.
     */
    private void onDcSettingsWriteFinished(boolean connected) {
        ProgressDialog progressDialog = getProgressDialogWrite();
        progressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
        progressDialog.setTitle(R.string.dialog_progress_title_finished);
        if (connected) {
            progressDialog.setMessage(getContext().getText(R.string.dialog_progress_settings_write_finished));
            refreshPairingUI();
        } else {
            progressDialog.setTitle(R.string.fragment_connect_warning);
            String message = getContext().getText(R.string.fragment_dcsettings_transfer_failed) + "";
            progressDialog.setMessage(Html.fromHtml(message));
            setUserinterfaceEntriesEnable(false);
        }
    }

    /**
     * Clears the three delete-pairing checkboxes and re-labels each tank as paired or not. A
     * pairing address above 0 counts as paired, and only a paired tank's delete box can be
     * checked.
     */
    private void refreshPairingUI() {
        viewHolder.cbDeletePairingT1.setChecked(false);
        viewHolder.cbDeletePairingT2.setChecked(false);
        viewHolder.cbDeletePairingT3.setChecked(false);
        viewHolder.textPairingT1.setText(getDcSettings().getPairingAddressT1() > 0 ? R.string.fragment_dcsettings_tank_transmitter_paired : R.string.fragment_dcsettings_tank_transmitter_paired_not);
        viewHolder.textPairingT2.setText(getDcSettings().getPairingAddressT2() > 0 ? R.string.fragment_dcsettings_tank_transmitter_paired : R.string.fragment_dcsettings_tank_transmitter_paired_not);
        viewHolder.textPairingT3.setText(getDcSettings().getPairingAddressT3() > 0 ? R.string.fragment_dcsettings_tank_transmitter_paired : R.string.fragment_dcsettings_tank_transmitter_paired_not);
        viewHolder.cbDeletePairingT1.setEnabled((getDcSettings().getPairingAddressT1() > 0));
        viewHolder.cbDeletePairingT2.setEnabled((getDcSettings().getPairingAddressT2() > 0));
        viewHolder.cbDeletePairingT3.setEnabled((getDcSettings().getPairingAddressT3() > 0));
    }

    /*********************************** UI *******************************************************************************************************************/

    public DcSettingsFragment() {
    }

    @Override
    public int getResourceId() {
        return R.string.fragment_dc_settings;
    }

    @Override
    protected ViewHolder onCreateViewHolder() {
        return new ViewHolder();
    }

    /**
     * Called on each view update. On the first call holder.child is null, so the layout is
     * inflated and the spinner adapters are built. On later calls the existing child is rebound
     * and the adapters are left to onCheckViewHolder. Each pass re-registers actionAdapter on
     * every interactive widget.
     */
    @Override
    protected ViewHolder onUpdateViewHolder(ViewHolder holder, LayoutInflater inflater) {
        TANK_OFF = getContext().getResources().getString(R.string.novalue);
        // A fresh GMT calendar is created on each update, which drops any date or time the user
        // picked that has not yet been parsed back into the device counter.
        deviceCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear means a view already exists from an earlier pass. The name does not mean anything
        // is cleared.
        boolean clear = holder.child != null;

        holder.withChild(clear ? holder.child : (ViewGroup) inflater.inflate(R.layout.fragment_dcsettings, holder.parent, false));
        holder.switchSaltWater.setOnCheckedChangeListener(actionAdapter);
        holder.switchSafetyStopTimer.setOnCheckedChangeListener(actionAdapter);
        holder.switchPdis.setOnCheckedChangeListener(actionAdapter);
        holder.switchSoundOff.setOnCheckedChangeListener(actionAdapter);
        holder.switchTrimix.setOnCheckedChangeListener(actionAdapter);
        holder.switchMultigas.setOnCheckedChangeListener(actionAdapter);
        holder.radioButtonUnitPressureBar.setOnClickListener(actionAdapter);
        holder.radioButtonUnitPressurePsi.setOnClickListener(actionAdapter);
        holder.radioButtonUnitDepthMeter.setOnClickListener(actionAdapter);
        holder.radioButtonUnitDepthFeet.setOnClickListener(actionAdapter);
        holder.radioButtonUnitTempCelsius.setOnClickListener(actionAdapter);
        holder.radioButtonUnitTempFahrenheit.setOnClickListener(actionAdapter);
        holder.cbDeletePairingT1.setOnCheckedChangeListener(actionAdapter);
        holder.cbDeletePairingT2.setOnCheckedChangeListener(actionAdapter);
        holder.cbDeletePairingT3.setOnCheckedChangeListener(actionAdapter);
        holder.spinnerMode.setOnItemSelectedListener(actionAdapter);
        holder.spinnerMbLevel.setOnItemSelectedListener(actionAdapter);
        holder.spinnerPpO2MaxLimit.setOnItemSelectedListener(actionAdapter);
        holder.spinnerBrightness.setOnItemSelectedListener(actionAdapter);
        holder.textDate.setOnClickListener(actionAdapter);
        holder.textTime.setOnClickListener(actionAdapter);
        holder.textUtc.setOnFocusChangeListener(actionAdapter);
        holder.editTankReserve.setOnFocusChangeListener(actionAdapter);
        holder.editMixO2.setOnFocusChangeListener(actionAdapter);
        holder.editMixHe.setOnFocusChangeListener(actionAdapter);
        holder.editPpO2Min.setOnFocusChangeListener(actionAdapter);
        holder.editPpO2Max.setOnFocusChangeListener(actionAdapter);
        holder.editMixO2T2.setOnFocusChangeListener(actionAdapter);
        holder.editMixHeT2.setOnFocusChangeListener(actionAdapter);
        holder.editPpO2MinT2.setOnFocusChangeListener(actionAdapter);
        holder.editPpO2MaxT2.setOnFocusChangeListener(actionAdapter);
        holder.editMixO2T3.setOnFocusChangeListener(actionAdapter);
        holder.editMixHeT3.setOnFocusChangeListener(actionAdapter);
        holder.editPpO2MinT3.setOnFocusChangeListener(actionAdapter);
        holder.editPpO2MaxT3.setOnFocusChangeListener(actionAdapter);
        if (!clear) {
            initSpinnerAdapters();
        }
        return holder;
    }

    /**
     * Builds the dive mode, MB level, ppO2-limit and brightness adapters. All but the dive mode
     * adapter depend on the current dcType, so this must run again after a new device type or a
     * new settings object arrives. onCheckViewHolder calls it for that reason.
     */
    private void initSpinnerAdapters() {
        setDiveModeAdapter();
        viewHolder.spinnerMbLevel.setAdapter(getMbLevelAdapter((short) getDcSettings().getDcType()));
        viewHolder.spinnerPpO2MaxLimit.setAdapter(getPpO2MaxAdapter((short) getDcSettings().getDcType()));
        setBrightnessAdapter((short) getDcSettings().getDcType());
    }

    /**
     * The three modes carry ids "1" to "3" and localized names. Selection later matches on the
     * localized text, both in onCheckViewHolder and in onItemSelected, so the ids are never read
     * back here.
     */
    private void setDiveModeAdapter(){

        // bind spinner and model
        final ArrayList<DiveMode> diveModeList = new ArrayList<>();
        diveModeList.add(new DiveMode("1",getResources().getString(R.string.fragment_dcsettings_mode_scuba)));
        diveModeList.add(new DiveMode("2",getResources().getString(R.string.fragment_dcsettings_mode_gauge)));
        diveModeList.add(new DiveMode("3",getResources().getString(R.string.fragment_dcsettings_mode_apnea)));
        // define the adapters
        ArrayAdapter< DiveMode> spinnerDiveModeArray = new ArrayAdapter<>
                (getContext(), R.layout.spinner_item, diveModeList);
        viewHolder.spinnerMode.setAdapter(spinnerDiveModeArray);

    }

    /**
     * The brightness choices depend on the device type. ALADIN_MATRIX gets a single NONE entry.
     * GALILEO_SPORT gets 9 entries named 1–9, HUDC 11 entries named 0–10, and all others 13
     * entries named 0–12. Each entry's id is its position and its name is the value stored on
     * selection.
     */
    private void setBrightnessAdapter(short dctype) {

        // bind spinner and model
        final ArrayList<Brightness> brightnessArrayList = new ArrayList<>();

        final int brightnessConOn = 13; // from 0 to 12
        final int brightnessChroUsb = 11; // from 0 to 10
        final int brightnessLight = 9; // from 1 to 9
        if (dctype == TCUtils.DEVICE_TYPE_ALADIN_MATRIX) {
            brightnessArrayList.add(new Brightness("0", TCUtils.NONE));
        } else {
            int numOfBrightness = brightnessConOn;
            int offset = 0;
            // The offset shifts names but not ids. For GALILEO_SPORT, position 0 has id "0" and
            // name "1", so choosing the first entry stores brightness 1.
            if (dctype == TCUtils.DEVICE_TYPE_GALILEO_SPORT) {
                numOfBrightness = brightnessLight;
                offset = 1;
            } else if (dctype == TCUtils.DEVICE_TYPE_HUDC) {
                numOfBrightness = brightnessChroUsb;
            }

            for (int i = 0; i < numOfBrightness; i++) {
                int name = i + offset;
                brightnessArrayList.add(new Brightness(i + "", name + ""));
                Log.i(getClass().getName(), "id " + i + " / name " + name);
            }
        }
        // define the adapters
        ArrayAdapter< Brightness> brightnessArrayAdapter = new ArrayAdapter<>
                (getContext(), R.layout.spinner_item, brightnessArrayList);

        //Set Brightness Selection Spinner
        viewHolder.spinnerBrightness.setAdapter(brightnessArrayAdapter);

    }

    /**
     * Returns the allowed ppO2 limit labels. GALILEO_SPORT and GALILEO_3 add 1.2 bar in front;
     * every other type, HUDC included, gets 1.3–1.6 bar. The labels must stay in "x.y bar" form,
     * because onItemSelected strips everything but digits and dots to recover millibar and
     * onCheckViewHolder matches on that text.
     */
    private ArrayAdapter<String> getPpO2MaxAdapter(short dctype) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, new String[]{
                "1.3 bar", "1.4 bar", "1.5 bar", "1.6 bar"});
        if (dctype == TCUtils.DEVICE_TYPE_GALILEO_SPORT || dctype == TCUtils.DEVICE_TYPE_GALILEO_3) {
            adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, new String[]{
                    "1.2 bar", "1.3 bar", "1.4 bar", "1.5 bar", "1.6 bar"});
        } else {
            if (dctype == TCUtils.DEVICE_TYPE_HUDC) {
                adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, new String[]{
                        "1.3 bar", "1.4 bar", "1.5 bar", "1.6 bar"});
            }
        }
        return adapter;
    }

    /**
     * ALADIN_MATRIX, A1, A2 and HUDC offer six levels (L0–L5), all other types ten (L0–L9). The
     * chosen position is stored directly as the MB level, so the order of the labels must match
     * the level numbers.
     */
    private ArrayAdapter<String> getMbLevelAdapter(short dctype) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, new String[]{
                "L0", "L1", "L2", "L3", "L4", "L5", "L6", "L7", "L8", "L9"});
        if (dctype == TCUtils.DEVICE_TYPE_ALADIN_MATRIX || dctype == TCUtils.DEVICE_TYPE_A1 || dctype == TCUtils.DEVICE_TYPE_A2
                || dctype == TCUtils.DEVICE_TYPE_HUDC) {
            adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, new String[]{
                    "L0", "L1", "L2", "L3", "L4", "L5"});
        } else {
            if (dctype == TCUtils.DEVICE_TYPE_GALILEO_SPORT || dctype == TCUtils.DEVICE_TYPE_GALILEO_3) {
                adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, new String[]{
                        "L0", "L1", "L2", "L3", "L4", "L5", "L6", "L7", "L8", "L9"});
            }
        }
        return adapter;
    }


    /**
     * Main render step. When connected and out of sync it may load the device type and start a
     * read. It then rebuilds the type-dependent adapters. Only when callback is true does it copy
     * every DcSettings field into the widgets and recompute MOD and AMD. Calls with callback false
     * leave the widget values untouched.
     */
    @Override
    protected void onCheckViewHolder(ViewHolder holder, boolean callback) {
        Log.i(this.getClass().getName(), "onCheckViewHolder");
        // Must run before any formatting below, because getUomSettings and getUomDepthSymbol
        // dereference uomSettings without a null check.
        createUomSettings();
        if (getConnectService().isConnected()) {
            viewHolder.textSubtitle.setText(getConnectService().getBleDeviceName().toUpperCase()
                    + " " + getText(R.string.fragment_connected));
            boolean outOfSync = super.isDcSettingsOutOfSync();
            Log.i(this.getClass().getName(), "super.isDcSettingsOutOfSync(): " + outOfSync);
            Log.i(this.getClass().getName(), "isDcSettingsOutOfSync(): " + isDcSettingsOutOfSync());

            // The settings are read once per out-of-sync state. The flag is cleared before the
            // asynchronous read starts, so a view update that happens while the read is running
            // does not start a second one.
            if (isDcSettingsOutOfSync()) {
                if (isDeviceConnectedBle()) {
                    // read the device type before deciding whether the settings can be edited
                    try {
                        // The device type must be known before isDeviceNameDcSettingsEnabled
                        // decides whether this device's settings can be edited. If the USB
                        // exception is thrown, the trace is printed and the previously set type is
                        // used.
                        setDcType(getConnectService().readDeviceTypWaitUntilAvailable(50));
                    } catch (UsbNotConnectedException e) {
                        e.printStackTrace();
                    }
                    Log.i(this.getClass().getName(), "OnUpdateView-> this.dcType: " + getDcType());
                    if (isDeviceNameDcSettingsEnabled()) {
                        setDcSettingsOutOfSync(false);
                        readDcSettings();
                        setUserinterfaceEntriesEnable(true);
                    } else {
                        // For a device whose settings cannot be edited, the form is shown for an
                        // empty DcSettings with all inputs disabled. Without this, values from an
                        // earlier device would stay visible.
                        setDcSettings(new DcSettings());
                        setUserinterfaceEntriesEnable(false);
                    }
                } else {
                    // If the device is connected but not over BLE, a dialog with the invalid-data
                    // text is shown and the form is emptied and disabled.
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setTitle(R.string.fragment_connect_info);
                    alertDialog.setMessage(getContext().getText(R.string.fragment_dcsettings_data_invalid));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getText(R.string.dialog_button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    setDcSettings(new DcSettings());
                    setUserinterfaceEntriesEnable(false);
                }
            }
        } else {
            viewHolder.textSubtitle.setText(R.string.novalue);
        }
        // Runs whether or not a device is connected, so the spinners always reflect the type in
        // the current DcSettings, including an empty object's default type.
        initSpinnerAdapters();

        if (callback) {
            Log.i(this.getClass().getName(), "Callback result:");
            Log.i(this.getClass().getName(), "dcType " + getDcSettings().getDcType());
            Log.i(this.getClass().getName(), "software version " + getDcSettings().getSoftwareVersion());
            Log.i(this.getClass().getName(), "MbLevel " + getDcSettings().getMbLevel());
            Log.i(this.getClass().getName(), "ppO2MaxLimit " + getDcSettings().getPpO2MaxLimit());
            Log.i(this.getClass().getName(), "O2Mix " + getDcSettings().getO2MixT1());
            Log.i(this.getClass().getName(), "ppO2MaxT1 " + getDcSettings().getPpO2MaxT1());
            Log.i(this.getClass().getName(), "ppO2MaxT2 " + getDcSettings().getPpO2MaxT2());
            Log.i(this.getClass().getName(), "HeMix " + getDcSettings().getHeMixT1());
            Log.i(this.getClass().getName(), "ppO2MinT1 " + getDcSettings().getPpO2MinT1());
            Log.i(this.getClass().getName(), "O2MixT3 " + getDcSettings().getO2MixT3());
            Log.i(this.getClass().getName(), "HeMixT3 " + getDcSettings().getHeMixT3());
            Log.i(this.getClass().getName(), "pairing address T1 " + getDcSettings().getPairingAddressT1());
            Log.i(this.getClass().getName(), "pairing address T2 " + getDcSettings().getPairingAddressT2());
            Log.i(this.getClass().getName(), "pairing address T3 " + getDcSettings().getPairingAddressT3());
            Log.i(this.getClass().getName(), "tank reserve " + getDcSettings().getTankReserve());
            Log.i(this.getClass().getName(), "tank half " + getDcSettings().getTankHalf());
            Log.i(this.getClass().getName(), "display brightness " + getDcSettings().getBrightness());
            Log.i(this.getClass().getName(), "time counter " + getDcSettings().getInternTimeCounter());
            Log.i(this.getClass().getName(), "utc offset " + getDcSettings().getTimeZoneOffset());
            Log.i(this.getClass().getName(), "Set1 " + getDcSettings().getSettings1());
            Log.i(this.getClass().getName(), "Set2 " + getDcSettings().getSettings2());
            Log.i(this.getClass().getName(), "Set3 " + getDcSettings().getSettings3());
            Log.i(this.getClass().getName(), "SET2_ALARM_DEPTH_AUD " + TCUtils.isFlagSet(getDcSettings().getSettings2(), TCUtils.SET2_ALARM_DEPTH_AUD));
            Log.i(this.getClass().getName(), "SET2_ALARM_DEPTH_VIS " + TCUtils.isFlagSet(getDcSettings().getSettings2(), TCUtils.SET2_ALARM_DEPTH_VIS));

            Log.i(this.getClass().getName(), "Metric " + (!TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_FEET)));
            Log.i(this.getClass().getName(), "Apnea " + TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.APNEAMODE));
            Log.i(this.getClass().getName(), "Gauge " + TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.GAUGE));
            Log.i(this.getClass().getName(), "Saltwater " + TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_SALTWATERCALIBRATION));

            //get the UOM pressure and temperature handling - imperial/metric
            this.isPressureInBar = !TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_PSI);
            // isTrimixSet is also true for HUDC, so that device always shows the helium and
            // ppO2-min columns even though its trimix switch is disabled by enabledTrimix.
            this.isTrimix = isTrimixSet();
            Log.i(this.getClass().getName(), "isTrimixSet " + this.isTrimix);
            setTrimixEnable(isTrimix);

            holder.switchTrimix.setEnabled(enabledTrimix());
            holder.switchMultigas.setEnabled(enabledMultiGas());
            holder.switchPdis.setEnabled(hasPdisToggle());
            holder.switchSafetyStopTimer.setEnabled(hasSafetyStopToggle());
            holder.switchSaltWater.setEnabled(enabledWaterType());

            //*****************************************************************************************\
            //Set ppO2 Array parameters

            holder.spinnerMbLevel.setSelection(getDcSettings().getMbLevel());

            // ppO2 values are held in thousandths of a bar. The limit is turned into the spinner's
            // label text to find the matching entry, for example 1400 → 1.4 → "1.4 bar". A limit
            // that matches no label selects position 0.
            double doubleValue = (double) getDcSettings().getPpO2MaxLimit();
            String ppO2MaxLimit = (doubleValue / 1000) + " bar";
            // ALADIN_MATRIX cannot change the ppO2 limit, so the spinner only displays its value
            // there.
            holder.spinnerPpO2MaxLimit.setEnabled(getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_ALADIN_MATRIX);

            if (ppO2MaxLimit != null) {
                holder.spinnerPpO2MaxLimit.setSelection(getSpinnterIndex(holder.spinnerPpO2MaxLimit, ppO2MaxLimit));
            }

            // Apnea is tested first because choosing apnea in onItemSelected sets both APNEAMODE
            // and GAUGE. Gauge-only has GAUGE without APNEAMODE, and scuba has neither bit.
            int accent = R.string.fragment_dcsettings_mode_scuba;
            if (TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.APNEAMODE)) {
                accent = R.string.fragment_dcsettings_mode_apnea;
            } else if (TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.GAUGE)) {
                accent = R.string.fragment_dcsettings_mode_gauge;
            }

            // Matches by the localized name, the same string used when the DiveMode entries were
            // built, so the selection follows the language resources.
            holder.spinnerMode.setSelection(getSpinnterIndex(holder.spinnerMode, getResources().getString(accent)));

            //disable Brightness selector for dc type 23, which has no brightness levels
            holder.titleBrightness.setEnabled((getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_ALADIN_MATRIX));
            holder.spinnerBrightness.setEnabled((getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_ALADIN_MATRIX));

            // The stored brightness is matched against each entry's toString text. For
            // GALILEO_SPORT this must hit the name (1–9), not the position, or the first entry is
            // selected.
            holder.spinnerBrightness.setSelection(getSpinnterIndex(holder.spinnerBrightness, "" + getDcSettings().getBrightness()));

            //*****************************************************************************************\
            //Set Transmitter(s) parameters
            holder.textPairingT1.setText((getDcSettings().getPairingAddressT1() > 0 ? R.string.fragment_dcsettings_tank_transmitter_paired : R.string.fragment_dcsettings_tank_transmitter_paired_not));
            // Only tank 1's delete box is enabled here. Tanks 2 and 3 get theirs from
            // setTank2Enable and setTank3Enable a few steps below.
            holder.cbDeletePairingT1.setEnabled(getDcSettings().getPairingAddressT1() > 0);
            holder.textPairingT2.setText((getDcSettings().getPairingAddressT2() > 0 ? R.string.fragment_dcsettings_tank_transmitter_paired : R.string.fragment_dcsettings_tank_transmitter_paired_not));
            holder.textPairingT3.setText((getDcSettings().getPairingAddressT3() > 0 ? R.string.fragment_dcsettings_tank_transmitter_paired : R.string.fragment_dcsettings_tank_transmitter_paired_not));

            //*****************************************************************************************\
            //Set general divemaster parameters
            holder.switchSaltWater.setChecked(TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_SALTWATERCALIBRATION));
            // The switch means "timer on" while the stored bit means "timer off", so the value is
            // inverted here and again in onCheckedChanged.
            holder.switchSafetyStopTimer.setChecked(!TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_SAFETYSTOPTIMER_OFF));
            holder.switchSoundOff.setChecked(TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_SOUND_OFF));
            holder.switchPdis.setChecked(TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_PDIS));

            holder.switchMultigas.setChecked(isMultiGasSet());
            holder.switchTrimix.setChecked(isTrimixSet());

            //*****************************************************************************************\
            //Set metric parameters
            holder.radioButtonUnitPressurePsi.setChecked(TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_PSI));
            holder.radioButtonUnitPressureBar.setChecked(!TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_PSI));
            holder.radioButtonUnitDepthFeet.setChecked(TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_FEET));
            holder.radioButtonUnitDepthMeter.setChecked(!TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_FEET));
            holder.radioButtonUnitTempFahrenheit.setChecked(TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_FAHRENHEIT));
            holder.radioButtonUnitTempCelsius.setChecked(!TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_FAHRENHEIT));

            //*****************************************************************************************\
            //Set Tank one parameters
            holder.editMixO2.setText((getDcSettings().getO2MixT1()) + "%");
            // The values written here are overwritten right after by setTank1Enable(true), which
            // also shows 21% for an O2 of 0 or less.
            holder.editMixHe.setText((getDcSettings().getHeMixT1()) + "%");
            doubleValue = (double) getDcSettings().getPpO2MaxT1();
            holder.editPpO2Max.setText((doubleValue / 1000) + " bar");
            doubleValue = (double) getDcSettings().getPpO2MinT1();
            holder.editPpO2Min.setText((doubleValue / 1000) + " bar");

            //*****************************************************************************************\
            stateTank2 = this.getDcSettings().getT2State();
            // Tank 2 and 3 activity comes from the device's own state flags. Enabling them here
            // also rewrites their text from DcSettings.
            stateTank3 = getDcSettings().getT3State();
            setTank1Enable(true);
            setTank2Enable(stateTank2);
            setTank3Enable(stateTank3);
            // Tank 2 and 3 rows are shown or hidden to match the multigas switch just set above,
            // so its checked state must be set before this call.
            setMultiGasEnable(holder.switchMultigas.isChecked());

            //*****************************************************************************************\
            //Set Tank reserve
            holder.titleTankReserve.setEnabled(isAirIntegratedSet());
            // Tank reserve is editable only with air integration (or on HUDC). Otherwise the field
            // shows TCUtils.NONE.
            holder.editTankReserve.setEnabled(isAirIntegratedSet());
            // The reserve is stored multiplied by 128, so it is divided before formatting: a
            // stored 6400 shows as 50 bar, or as the matching psi value when isPressureInBar is
            // false.
            holder.editTankReserve.setText(!isAirIntegratedSet() ? TCUtils.NONE :
                    getViewHelper().formatPressureValue(getDcSettings().getTankReserve() / 128.0, getBar(), getUomSettings(), isPressureInBar));

            holder.radioButtonUnitPressureBar.setEnabled(isAirIntegratedSet());
            holder.radioButtonUnitPressurePsi.setEnabled(isAirIntegratedSet());
            holder.titleUnitPressure.setEnabled(isAirIntegratedSet());

            //*****************************************************************************************\
            //show the device time shifted by the UTC offset
            int utcOffset = getDcSettings().getTimeZoneOffset();
            // The offset is in minutes. For example, 90 gives the logged zone "GMT1:30".
            Log.i(this.getClass().getName(), "getDcSettings().getTimeZoneOffset() "+getDcSettings().getTimeZoneOffset());
            Log.i(this.getClass().getName(), "TimeZone GMT"+(utcOffset / 60)+":"+(utcOffset % 60));
            TimeZone tz = TimeZone.getTimeZone("GMT"+(utcOffset / 60)+":"+(utcOffset % 60));
            // The device counter counts half-seconds and excludes the UTC offset, so the offset in
            // minutes times 120 is added before the conversion to milliseconds. An offset of 60
            // adds 7200. saveCalendarToDcSettings subtracts the same amount when storing.
            deviceCalendar.setTimeInMillis(DateUtils.getHalfSecondsSinceToTime(getDcSettings().getInternTimeCounter()+(getDcSettings().getTimeZoneOffset()*60*2)));
            holder.textDate.setText(getDateAsText(deviceCalendar));
            Log.i(this.getClass().getName(), "viewHolder.textDate.getText() " + holder.textDate.getText());
            holder.textTime.setText(getTimeAsText(deviceCalendar));
            Log.i(this.getClass().getName(), "viewHolder.textTime.getText() " + holder.textTime.getText());
            // The offset in minutes is formatted as hours and minutes for display. The field is
            // always disabled by setUserinterfaceEntriesEnable, but it still has a focus handler.
            holder.textUtc.setText(DateUtils.formatHoursMinutes(getDcSettings().getTimeZoneOffset()));
            Log.i(this.getClass().getName(), "textUtc " + holder.textUtc.getText());
            //***************************************************************************************

            //update MOD and AMD values on the screen
            updateModAmdForTanks();

        } else {
            Log.i(this.getClass().getName(), "connectService.isConnected()");
        }
    }

    /**
     * Returns the position of the first spinner item matching the given text, ignoring case, or 0.
     */
    private int getSpinnterIndex(Spinner myspinner, String myString) {

        int index = 0;
        for (int i = 0; i < myspinner.getCount(); i++) {
            if (myspinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;

    }

    /**
     * Switches the whole form between editable and read-only. Tank states are forced to the same
     * value, so disabling blanks tanks 2 and 3 to the placeholder, and enabling marks both as
     * active whatever their T2State and T3State say.
     */
    private void setUserinterfaceEntriesEnable(boolean enabled) {
        TANK_OFF = getContext().getResources().getString(R.string.novalue);
        // Reserve stays disabled without air integration even when the form is enabled.
        viewHolder.editTankReserve.setEnabled(enabled && isAirIntegratedSet());
        viewHolder.editPpO2Min.setEnabled(enabled);
        viewHolder.editPpO2Max.setEnabled(enabled);
        viewHolder.editMixO2.setEnabled(enabled);
        viewHolder.editMixHe.setEnabled(enabled);

        viewHolder.editMixO2T2.setEnabled(enabled);
        viewHolder.editMixHeT2.setEnabled(enabled);
        viewHolder.editMixO2T3.setEnabled(enabled);
        viewHolder.editMixHeT3.setEnabled(enabled);

        stateTank2 = enabled;
        stateTank3 = enabled;
        setTank1Enable(enabled);
        setTank2Enable(enabled);
        setTank3Enable(enabled);

        // When enabling, the trimix and multigas switches still follow the device capabilities
        // instead of simply turning on.
        if (enabled) {
            viewHolder.switchTrimix.setEnabled(enabledTrimix());
            viewHolder.switchMultigas.setEnabled(enabledMultiGas());
        } else {
            viewHolder.switchTrimix.setEnabled(enabled);
            viewHolder.switchMultigas.setEnabled(enabled);
        }

        viewHolder.spinnerMbLevel.setEnabled(enabled);
        viewHolder.spinnerPpO2MaxLimit.setEnabled(enabled && getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_ALADIN_MATRIX);
        viewHolder.spinnerMode.setEnabled(enabled);
        viewHolder.spinnerBrightness.setEnabled(enabled && getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_ALADIN_MATRIX);
        viewHolder.switchSaltWater.setEnabled(enabled);
        viewHolder.switchSafetyStopTimer.setEnabled(enabled);
        viewHolder.switchSoundOff.setEnabled(enabled);
        viewHolder.switchPdis.setEnabled(enabled);

        viewHolder.radioButtonUnitPressureBar.setEnabled(enabled);
        viewHolder.radioButtonUnitPressurePsi.setEnabled(enabled);
        viewHolder.radioButtonUnitDepthMeter.setEnabled(enabled);
        viewHolder.radioButtonUnitDepthFeet.setEnabled(enabled);
        viewHolder.radioButtonUnitTempCelsius.setEnabled(enabled);
        viewHolder.radioButtonUnitTempFahrenheit.setEnabled(enabled);

        viewHolder.textDate.setEnabled(enabled);
        viewHolder.textTime.setEnabled(enabled);
        viewHolder.textUtc.setEnabled(false);

    }

    /**
     * Recomputes MOD and AMD for all three tanks, but only while tank 1 O2 is at least 18. Below
     * that, none of the six labels are refreshed, and they keep their old text.
     */
    private void updateModAmdForTanks() {
        if (isDcSettingsValid()) {
            recalcAmdTank1();
            recalcModTank1();
            recalcAmdTank2();
            recalcModTank2();
            recalcAmdTank3();
            recalcModTank3();
        }
    }

    /**
     * MOD uses the tank's ppO2 max, O2 fraction, the unit bits in settings1 (feet or meters) and
     * the device's ambient pressure, all passed to UnitUtils.getMod. The resulting depth is then
     * formatted in the current depth unit.
     */
    private void recalcModTank1() {
        TextView view = viewHolder.textModT1;
        if (isDcSettingsValid()) {
            double depth = UnitUtils.getMod(getDcSettings().getPpO2MaxT1(),
                    getDcSettings().getO2MixT1(), getDcSettings().getSettings1(),
                    getDcSettings().getAmbientPressure());
            view.setText(getViewHelper().formatDepthValue(depth, getMeter(), getUomSettings()));
        } else {
            view.setText(TANK_OFF + " " + getUomDepthSymbol());
        }
    }

    /**
     * Tanks 2 and 3 are checked against the device state flag, not stateTank2, so a tank the user
     * has switched on in the form shows a MOD only once T2State is true.
     */
    private void recalcModTank2() {
        TextView view = viewHolder.textModT2;
        if (getDcSettings().getT2State()) {
            double depth = UnitUtils.getMod(getDcSettings().getPpO2MaxT2(),
                    getDcSettings().getO2MixT2(), getDcSettings().getSettings1(),
                    getDcSettings().getAmbientPressure());
            view.setText(getViewHelper().formatDepthValue(depth, getMeter(), getUomSettings()));
        } else {
            view.setText(TANK_OFF + " " + getUomDepthSymbol());
        }
    }

    private void recalcModTank3() {
        TextView view = viewHolder.textModT3;
        if (getDcSettings().getT3State()) {
            double depth = UnitUtils.getMod(getDcSettings().getPpO2MaxT3(),
                    getDcSettings().getO2MixT3(), getDcSettings().getSettings1(),
                    getDcSettings().getAmbientPressure());
            view.setText(getViewHelper().formatDepthValue(depth, getMeter(), getUomSettings()));
        } else {
            view.setText(TANK_OFF + " " + getUomDepthSymbol());
        }
    }

    /**
     * AMD is computed with the same getMod routine, but with ppO2 min in place of ppO2 max.
     * Negative results, which a low ppO2 and rich mix can produce, are clamped to 0 before
     * display.
     */
    private void recalcAmdTank1() {
        TextView view = viewHolder.textAmdT1;
        if (isDcSettingsValid()) {
            double d = UnitUtils.getMod(getDcSettings().getPpO2MinT1(),
                    getDcSettings().getO2MixT1(), getDcSettings().getSettings1(),
                    getDcSettings().getAmbientPressure());
            d = d <= 0 ? 0 : d;
            view.setText(getViewHelper().formatDepthValue(d, getMeter(), getUomSettings()));
        } else {
            view.setText(TANK_OFF + " " + getUomDepthSymbol());
        }
    }

    private void recalcAmdTank2() {
        TextView view = viewHolder.textAmdT2;
        if (getDcSettings().getT2State()) {
            double d = UnitUtils.getMod(getDcSettings().getPpO2MinT2(),
                    getDcSettings().getO2MixT2(), getDcSettings().getSettings1(),
                    getDcSettings().getAmbientPressure());
            d = d <= 0 ? 0 : d;
            view.setText(getViewHelper().formatDepthValue(d, getMeter(), getUomSettings()));
        } else {
            view.setText(TANK_OFF + " " + getUomDepthSymbol());
        }
    }

    private void recalcAmdTank3() {
        TextView view = viewHolder.textAmdT3;
        if (getDcSettings().getT3State()) {
            double d = UnitUtils.getMod(getDcSettings().getPpO2MinT3(),
                    getDcSettings().getO2MixT3(), getDcSettings().getSettings1(),
                    getDcSettings().getAmbientPressure());
            d = d <= 0 ? 0 : d;
            view.setText(getViewHelper().formatDepthValue(d, getMeter(), getUomSettings()));
        } else {
            view.setText(TANK_OFF + " " + getUomDepthSymbol());
        }
    }


    /**
     * Parameterised form of the MOD update: the caller supplies the label, mix, ppO2 max,
     * settings1 and on/off state, and only ambient pressure is read from DcSettings.
     */
    private void recalcModTank(TextView view, byte o2Mix, int ppO2Max, int settings1, boolean tankIsOn) {
        if (tankIsOn) {
            double depth = UnitUtils.getMod(ppO2Max, o2Mix, settings1, getDcSettings().getAmbientPressure());
            view.setText(getViewHelper().formatDepthValue(depth, getMeter(), getUomSettings()));
        }
        else view.setText(TANK_OFF + " " + getUomDepthSymbol());
    }

    /**
     * Parameterised AMD update with the same clamp at 0 as recalcAmdTank1 to 3.
     */
    private void recalcAmdTank(TextView view, byte o2Mix, int ppO2Min, int settings1, boolean tankIsOn) {
        if (tankIsOn) {
            double d = UnitUtils.getMod(ppO2Min, o2Mix, settings1, getDcSettings().getAmbientPressure());
            d = d <= 0 ? 0 : d;
            view.setText(getViewHelper().formatDepthValue(d, getMeter(), getUomSettings()));
        }
        else view.setText(TANK_OFF + " " + getUomDepthSymbol());
    }


    /**
     * Rewrites tank 1's text from DcSettings and sets which controls can be edited. When disabled,
     * each field shows TANK_OFF with its unit suffix. ppO2 fields are never editable on HUDC,
     * whose ppO2 values follow the limit spinner. Enabled and focusable states are set together so
     * a read-only field cannot take focus.
     */
    private void setTank1Enable(boolean enable) {
        Log.d(this.getClass().getName(), "getDcSettings().getHeMixT1() " + getDcSettings().getHeMixT1());
        // An unset O2 of 0 or less is shown as 21%, but DcSettings keeps its own value until the
        // user commits a new one.
        byte tempO2 = getDcSettings().getO2MixT1() > 0 ? getDcSettings().getO2MixT1() : 21;
        viewHolder.editMixO2.setText((enable ? tempO2 : TANK_OFF) + "%");
        viewHolder.editMixHe.setText((enable ? getDcSettings().getHeMixT1() : TANK_OFF) + "%");
        viewHolder.editPpO2Max.setText((enable ? (double) getDcSettings().getPpO2MaxT1() / 1000 : TANK_OFF) + " bar");
        viewHolder.editPpO2Min.setText((enable ? (double) getDcSettings().getPpO2MinT1() / 1000 : TANK_OFF) + " bar");
        viewHolder.editMixHe.setEnabled(enable);
        //ppO2 values are not editable on dc type 66
        boolean editable = (enable && (getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_HUDC));
        // Disabling focus as well matters because onFocusChange is the only place these fields are
        // parsed. A field without focus can never store a bad value.
        viewHolder.editPpO2Max.setEnabled(editable);
        viewHolder.editPpO2Max.setFocusable(editable);
        viewHolder.editPpO2Max.setFocusableInTouchMode(editable);
        viewHolder.editPpO2Min.setEnabled(editable);
        viewHolder.editPpO2Min.setFocusable(editable);
        viewHolder.editPpO2Min.setFocusableInTouchMode(editable);

        viewHolder.textModT1.setEnabled(enable);
        viewHolder.textAmdT1.setEnabled(enable);
        viewHolder.textPairingT1.setEnabled(enable);
        viewHolder.cbDeletePairingT1.setEnabled((enable && getDcSettings().getPairingAddressT1() > 0));
    }

    /**
     * Same steps as setTank1Enable for tank 2, and it also records the state in stateTank2, which
     * gates tank 2's helium and ppO2 focus handlers.
     */
    private void setTank2Enable(boolean enable) {
        stateTank2 = enable;
        Log.d(this.getClass().getName(), "getDcSettings().getT2State() " + getDcSettings().getT2State());
        Log.d(this.getClass().getName(), "getDcSettings().getHeMixT2() " + getDcSettings().getHeMixT2());
        Log.d(this.getClass().getName(), "getDcSettings().getO2MixT2() " + getDcSettings().getO2MixT2());
        byte tempO2 = getDcSettings().getO2MixT2() > 0 ? getDcSettings().getO2MixT2() : 21;
        viewHolder.editMixO2T2.setText((enable ? tempO2 : TANK_OFF) + "%");
        viewHolder.editMixHeT2.setText((enable ? getDcSettings().getHeMixT2() : TANK_OFF) + "%");
        viewHolder.editPpO2MaxT2.setText((enable ? (double) getDcSettings().getPpO2MaxT2() / 1000 : TANK_OFF) + " bar");
        viewHolder.editPpO2MinT2.setText((enable ? (double) getDcSettings().getPpO2MinT2() / 1000 : TANK_OFF) + " bar");
        viewHolder.editMixHeT2.setEnabled(enable);
        //ppO2 values are not editable on dc type 66
        boolean editable = (enable && (getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_HUDC));
        viewHolder.editPpO2MaxT2.setEnabled(editable);
        viewHolder.editPpO2MaxT2.setFocusable(editable);
        viewHolder.editPpO2MaxT2.setFocusableInTouchMode(editable);
        viewHolder.editPpO2MinT2.setEnabled(editable);
        viewHolder.editPpO2MinT2.setFocusable(editable);
        viewHolder.editPpO2MinT2.setFocusableInTouchMode(editable);

        viewHolder.textModT2.setEnabled(enable);
        viewHolder.textAmdT2.setEnabled(enable);
        viewHolder.textPairingT2.setEnabled(enable);
        viewHolder.cbDeletePairingT2.setEnabled((enable && getDcSettings().getPairingAddressT2() > 0));
    }

    /**
     * Tank 3 counterpart of setTank2Enable, recording the state in stateTank3.
     */
    private void setTank3Enable(boolean enable) {
        stateTank3 = enable;
        Log.d(this.getClass().getName(), "getDcSettings().getT3State() " + getDcSettings().getT3State());
        Log.d(this.getClass().getName(), "getDcSettings().getHeMixT3() " + getDcSettings().getHeMixT3());
        Log.d(this.getClass().getName(), "getDcSettings().getO2MixT3() " + getDcSettings().getO2MixT3());
        byte tempO2 = getDcSettings().getO2MixT3() > 0 ? getDcSettings().getO2MixT3() : 21;
        viewHolder.editMixO2T3.setText((enable ? tempO2 : TANK_OFF) + "%");
        viewHolder.editMixHeT3.setText((enable ? getDcSettings().getHeMixT3() : TANK_OFF) + "%");
        viewHolder.editPpO2MaxT3.setText((enable ? (double) getDcSettings().getPpO2MaxT3() / 1000 : TANK_OFF) + " bar");
        viewHolder.editPpO2MinT3.setText((enable ? (double) getDcSettings().getPpO2MinT3() / 1000 : TANK_OFF) + " bar");
        viewHolder.editMixHeT3.setEnabled(enable);
        //ppO2 values are not editable on dc type 66
        boolean editable = (enable && (getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_HUDC));
        viewHolder.editPpO2MaxT3.setEnabled(editable);
        viewHolder.editPpO2MaxT3.setFocusable(editable);
        viewHolder.editPpO2MaxT3.setFocusableInTouchMode(editable);
        viewHolder.editPpO2MinT3.setEnabled(editable);
        viewHolder.editPpO2MinT3.setFocusable(editable);
        viewHolder.editPpO2MinT3.setFocusableInTouchMode(editable);

        viewHolder.textModT3.setEnabled(enable);
        viewHolder.textAmdT3.setEnabled(enable);
        viewHolder.textPairingT3.setEnabled(enable);
        viewHolder.cbDeletePairingT3.setEnabled((enable && getDcSettings().getPairingAddressT3() > 0));
    }

    /**
     * Only shows or hides the tank 2 and 3 tables. Their values and enabled states are left as
     * they are.
     */
    private void setMultiGasEnable(boolean enable) {
        viewHolder.trTank3.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.trTank2.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides helium, ppO2 min and AMD widgets for all three tanks together. Hidden fields
     * keep their stored values, so turning trimix off alone does not remove helium.
     */
    private void setTrimixEnable(boolean enable) {
        Log.i(this.getClass().getName(), "setTrimixEnable executing... " + isTrimix);
        viewHolder.editMixHe.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.editPpO2Min.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.textAmdT1.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.titleMixHe.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.titlePpO2MinT1.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.titleAmdT1.setVisibility(enable ? View.VISIBLE : View.GONE);

        viewHolder.editMixHeT2.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.textAmdT2.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.editPpO2MinT2.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.titleMixHeT2.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.titlePpO2MinT2.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.titleAmdT2.setVisibility(enable ? View.VISIBLE : View.GONE);

        viewHolder.editMixHeT3.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.textAmdT3.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.editPpO2MinT3.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.titleMixHeT3.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.titlePpO2MinT3.setVisibility(enable ? View.VISIBLE : View.GONE);
        viewHolder.titleAmdT3.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Called when trimix is turned off. Any active tank whose O2 is below 21% becomes air: O2 21
     * and He 0, in both DcSettings and the text fields, and its MOD is recomputed. For example, a
     * tank 2 with 18/45 becomes 21/0, while a tank 1 with 32/10 keeps its helium.
     */
    private void setTankValuesTrimixOff() {
        //Tank 1
        if (getDcSettings().getO2MixT1() < 21) {
            // Tank 1 is always checked, while tanks 2 and 3 are changed only if their device state
            // flag is set.
            viewHolder.editMixO2.setText("21%");
            viewHolder.editMixHe.setText("0%");
            getDcSettings().setO2MixT1((byte) 21);
            getDcSettings().setHeMixT1((byte) 0);
            recalcModTank1();
        }
        //Tank 2
        if ((getDcSettings().getT2State()) && (getDcSettings().getO2MixT2() < 21)) {
            viewHolder.editMixO2T2.setText("21%");
            viewHolder.editMixHeT2.setText("0%");
            getDcSettings().setO2MixT2((byte) 21);
            getDcSettings().setHeMixT2((byte) 0);
            recalcModTank2();
        }
        //Tank 3
        if ((getDcSettings().getT3State()) && (getDcSettings().getO2MixT3() < 21)) {
            viewHolder.editMixO2T3.setText("21%");
            viewHolder.editMixHeT3.setText("0%");
            getDcSettings().setO2MixT3((byte) 21);
            getDcSettings().setHeMixT3((byte) 0);
            recalcModTank3();
        }
    }

    /**
     * These overloads only set label text. They do not touch deviceCalendar or the stored counter.
     */
    private void refreshDateDisplay(String newDate) {
        viewHolder.textDate.setText(newDate);
    }

    private void refreshTimeDisplay(String newTime) {
        viewHolder.textTime.setText(newTime);
    }

    /**
     * Formats from a calendar, used by the picker callbacks after they change deviceCalendar.
     */
    private void refreshDateDisplay(Calendar calendar) { viewHolder.textDate.setText(getDateAsText(calendar ));     }

    private void refreshTimeDisplay(Calendar calendar) { viewHolder.textTime.setText(getTimeAsText(calendar ));   }

    /**
     * Opens the date picker seeded from deviceCalendar, with month 0-based as in Calendar. The
     * picker fragment is created once and reused, and the chosen date comes back through
     * actionAdapter.onDateSet.
     */
    public void deviceDateClick() {
        if (dateFragment == null) dateFragment = new DatePickerFragment(actionAdapter);
        // Pass the current date into DatePickerFragment
        Bundle args = new Bundle();
        args.putInt("day", deviceCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("month", deviceCalendar.get(Calendar.MONTH));
        args.putInt("year", deviceCalendar.get(Calendar.YEAR));
        dateFragment.setArguments(args);

        // show() returns at once. The values recorded below are from before the user picks
        // anything.
        dateFragment.show(getActivity().getFragmentManager(), "datePicker");
        mDay = deviceCalendar.get(Calendar.DAY_OF_MONTH);
        mYear = deviceCalendar.get(Calendar.YEAR);
        mMonth = deviceCalendar.get(Calendar.MONTH);
        Log.i(this.getClass().getName(), "deviceDateClick:" + mDay + "-" + (mMonth + 1) + "-" + mYear);
        plotCalendarEntries();
    }

    /**
     * Opens the time picker with the current hour (24-hour) and minute. The result comes back
     * through actionAdapter.onTimeSet.
     */
    public void deviceTimeClick() {
        if (timePickerFragment == null) timePickerFragment = new TimePickerFragment(actionAdapter);
        // Pass the current time into TimePickerFragment
        Bundle args = new Bundle();
        args.putInt("hourOfDay", deviceCalendar.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", deviceCalendar.get(Calendar.MINUTE));
        timePickerFragment.setArguments(args);
        timePickerFragment.show(getActivity().getFragmentManager(), "timePicker");
        mHour = deviceCalendar.get(Calendar.HOUR_OF_DAY);
        mMinute = deviceCalendar.get(Calendar.MINUTE);
        Log.i(this.getClass().getName(), "deviceTimeClick:" + mHour + ":" + mMinute);
        plotCalendarEntries();
    }

    /**
     * Logging only. Month is shown 1-based, and zone and DST offsets are in milliseconds, which
     * are 0 for the GMT calendar used here.
     */
    private void plotCalendarEntries() {
        Log.i(this.getClass().getName(), "deviceCalendar " +
                " date:" + deviceCalendar.get(Calendar.DAY_OF_MONTH) + "." + (deviceCalendar.get(Calendar.MONTH) + 1) + "." + deviceCalendar.get(Calendar.YEAR) +
                " time:" + deviceCalendar.get(Calendar.HOUR_OF_DAY) + ":" + deviceCalendar.get(Calendar.MINUTE) +
                " timezone:" + deviceCalendar.get(Calendar.ZONE_OFFSET) + " daylight saving:" + deviceCalendar.get(Calendar.DST_OFFSET));
    }

    /**
     * Falls back to a locally built meter unit when no MasterDataService is set.
     */
    private Uom getMeter() {
        if (getMasterDataService() != null) return getMasterDataService().getUom("Meter");
        return new Uom("Meter", "m");
    }

    private Uom getBar() {
        if (getMasterDataService() != null) return getMasterDataService().getUom("Bar");
        return new Uom("Bar", "bar");
    }

    /**
     * Returns the depth unit held in uomSettings without refreshing it from settings1. It
     * therefore reflects the last getUomSettings call and needs createUomSettings to have run.
     */
    private String getUomDepthSymbol() {
        return uomSettings.getDepthUom().getSymbol();
    }

    private String getUomPressureSymbol() {
        return uomSettings.getPressureUom().getSymbol();
    }

    /**
     * Rebuilds the unit set from settings1 on each call. SET1_UNIT_FEET picks feet or meters for
     * depth, and feet-inch or centimeter for height. SET1_UNIT_PSI picks psi or bar for pressure,
     * and cubic feet or liter for volume. SET1_UNIT_FAHRENHEIT picks the temperature unit. A unit
     * radio click therefore changes the formatting at once. It requires a non-null
     * MasterDataService.
     */
    private Settings getUomSettings() {
        uomSettings.setTemperatureUom(TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_FAHRENHEIT) ?
                getMasterDataService().getUom("Degree Fahrenheit") : getMasterDataService().getUom("Degree Celsius"));
        uomSettings.setDepthUom(TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_FEET) ?
                getMasterDataService().getUom("Feet") : getMasterDataService().getUom("Meter"));
        uomSettings.setHeightUom(TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_FEET) ?
                getMasterDataService().getUom("Feet Inch") : getMasterDataService().getUom("Centimeter"));
        uomSettings.setPressureUom(TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_PSI) ?
                getMasterDataService().getUom("Pound-force per square inch") : getMasterDataService().getUom("Bar"));
        uomSettings.setVolumeUom(TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_PSI) ?
                getMasterDataService().getUom("Cubic Feet") : getMasterDataService().getUom("Liter"));
        uomSettings.setMetric(!TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_UNIT_FEET));
        return uomSettings;
    }

    /**
     * Creates the metric defaults once. Later calls keep the existing object, which getUomSettings
     * then updates in place.
     */
    private void createUomSettings() {
        if (this.uomSettings == null) {
            this.uomSettings = new Settings();
            uomSettings.setMetric(true);
            uomSettings.setDepthUom(getMasterDataService().getUom("Meter"));
            uomSettings.setPressureUom(getMasterDataService().getUom("Bar"));
            uomSettings.setTemperatureUom(getMasterDataService().getUom("Degree Celsius"));
            uomSettings.setVolumeUom(getMasterDataService().getUom("Liter"));
            uomSettings.setWeightUom(getMasterDataService().getUom("Kilogram"));
            uomSettings.setHeightUom(getMasterDataService().getUom("Centimeter"));
        }
    }

    /**
     * Tank reserve and the pressure unit are usable with the air-integration feature bit, or on
     * HUDC regardless of its feature bits.
     */
    public boolean isAirIntegratedSet() {
        return (TCUtils.isFlagSet(getDcSettings().getFeatureSet(), TCUtils.FEATURE_AIR_INTEGRATION))
                || (getDcSettings().getDcType() == TCUtils.DEVICE_TYPE_HUDC)  ;
    }

    /**
     * True when the trimix bit is set in settings3, or always on HUDC.
     */
    public boolean isTrimixSet() {
        return (TCUtils.isFlagSet(getDcSettings().getSettings3(), TCUtils.SET3_TRIMIX))
                || (getDcSettings().getDcType() == TCUtils.DEVICE_TYPE_HUDC)  ;
    }

    /**
     * With Java precedence this reads as (multigas bit and tank feature and toggle support) or
     * HUDC. HUDC therefore always counts as multigas, even though enabledMultiGas may keep its
     * switch disabled.
     */
    public boolean isMultiGasSet() {
        return (TCUtils.isFlagSet(getDcSettings().getSettings1(), TCUtils.SET1_MULTIGAS))
                && TCUtils.isFlagSet(getDcSettings().getFeatureSet(), TCUtils.FEATURE_TANK_D)
                && hasMultigasToggle()
        || (getDcSettings().getDcType() == TCUtils.DEVICE_TYPE_HUDC);
    }

    /**
     * Only the GALILEO_SPORT, GALILEO_3 and A2 types, plus ALADIN_MATRIX when the given
     * const-clear settings bit is not set, offer a multigas toggle.
     */
    public boolean hasMultigasToggle() {
        return (getDcSettings().getDcType() == TCUtils.DEVICE_TYPE_GALILEO_SPORT
                || getDcSettings().getDcType() == TCUtils.DEVICE_TYPE_GALILEO_3
                || getDcSettings().getDcType() == TCUtils.DEVICE_TYPE_A2
                || (getDcSettings().getDcType() == TCUtils.DEVICE_TYPE_ALADIN_MATRIX
                    && !TCUtils.isFlagSet(getDcSettings().getConstClrSettings1(), 1073741824L)));
    }
    /**
     * A1 and A2 have no PDIS switch, and the same two types have no safety-stop switch.
     */
    public boolean hasPdisToggle() {
        return (getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_A1 && getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_A2);
    }
    public boolean hasSafetyStopToggle() {
        return (getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_A1 && getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_A2);
    }
    /**
     * The multigas switch can be used only with the tank feature bit and a type that has the
     * toggle.
     */
    public boolean enabledMultiGas() {
        return (TCUtils.isFlagSet(getDcSettings().getFeatureSet(), TCUtils.FEATURE_TANK_D) && hasMultigasToggle());
    }
    /**
     * Trimix cannot be switched on HUDC, ALADIN_MATRIX or A1.
     */
    public boolean enabledTrimix() {
        return (getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_HUDC ) && (getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_ALADIN_MATRIX) && (getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_A1);
    }

    public boolean enabledWaterType() {
        return (getDcSettings().getDcType() != TCUtils.DEVICE_TYPE_HUDC );
    }


    //****************************************************************************************************************************

    class DcSettingsWriteLoaderCallback implements LoaderManager.LoaderCallbacks<Boolean> {
        /**
         * Passed to the loader together with the progress dialog.
         */
        static final int WRITE_COMMAND_COUNTS = 11;
        DcSettingsWriteLoader loader;

        public DcSettingsWriteLoaderCallback() {
        }

        /**
         * Builds a new write loader bound to the shared write progress dialog. It is created when
         * initLoader runs with a new loaderId.
         */
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            loader = new DcSettingsWriteLoader(getContext(), getConnectService(), getProgressDialogWrite(),
                    WRITE_COMMAND_COUNTS);
            return loader;
        }

        /**
         * A null Boolean would fail when passed to onDcSettingsWriteFinished's boolean parameter.
         */
        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
            onDcSettingsWriteFinished(result);
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    }

    /**
     * Read counterpart of the write callback: it creates DcSettingsLoader with the read progress
     * dialog and passes the loaded object, or null, to onDcSettingsReadFinished.
     */
    class DcSettingsLoaderCallback implements LoaderManager.LoaderCallbacks<DcSettings> {
        /**
         * Passed to the loader together with the progress dialog.
         */
        static final int READ_COMMAND_COUNTS = 19;
        DcSettingsLoader loader;

        public DcSettingsLoaderCallback() {
        }

        @Override
        public Loader<DcSettings> onCreateLoader(int id, Bundle args) {
            loader = new DcSettingsLoader(getContext(), getConnectService(), getProgressDialogRead(),
                    READ_COMMAND_COUNTS);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<DcSettings> loader, DcSettings result) {
            onDcSettingsReadFinished(result);
        }

        @Override
        public void onLoaderReset(Loader<DcSettings> loader) {
        }
    }

    //****************************************************************************************************************************

    static class ViewHolder extends AbstractConnectFragment.ViewHolder {


        //*TEXTFIELDS*
        TextView titleAmdT1;
        TextView titleAmdT2;
        TextView titleAmdT3;
        TextView titleBrightness;
        TextView titleMixHe;
        TextView titleMixHeT2;
        TextView titleMixHeT3;
        TextView titlePpO2MinT1;
        TextView titlePpO2MinT2;
        TextView titlePpO2MinT3;
        TextView titleTankReserve;
        TextView titleUnitPressure;

        //*EDITFIELDS*
        EditText editMixHe;
        EditText editMixHeT2;
        EditText editMixHeT3;
        EditText editMixO2;
        EditText editMixO2T2;
        EditText editMixO2T3;
        EditText editPpO2Max;
        EditText editPpO2MaxT2;
        EditText editPpO2MaxT3;
        EditText editPpO2Min;
        EditText editPpO2MinT2;
        EditText editPpO2MinT3;
        EditText editTankReserve;

        //*DIVING MODE SPINNERS*
        Spinner spinnerMbLevel;
        Spinner spinnerMode;
        Spinner spinnerPpO2MaxLimit;
        Spinner spinnerBrightness;

        //*RADIOBUTTONS*
        RadioButton radioButtonUnitPressureBar;
        RadioButton radioButtonUnitTempCelsius;
        RadioButton radioButtonUnitTempFahrenheit;
        RadioButton radioButtonUnitDepthFeet;
        RadioButton radioButtonUnitDepthMeter;
        RadioButton radioButtonUnitPressurePsi;

        //*TextBoxes*
        TextView textPairingT1, textPairingT2,
                textPairingT3, textModT1, textModT2, textModT3, textAmdT1,
                textAmdT2, textAmdT3;

        //*CHECKBOXES*
        CheckBox cbDeletePairingT1;
        CheckBox cbDeletePairingT2;
        CheckBox cbDeletePairingT3;

        //*TIME AND DATE*
        TextView textDate;
        TextView textTime;
        Spinner spinnerUtcSign, spinnerUtcHours, spinnerUtcMinutes;
        TextView textUtc;

        //*GENERAL*
        Switch switchMultigas;
        Switch switchSaltWater;
        Switch switchSafetyStopTimer;
        Switch switchSoundOff;
        Switch switchPdis;
        Switch switchTrimix;

        //*TABLE LAYOUTS and ROWS*
        TableLayout trTank2;//Tank 2
        TableLayout trTank3;//Tank 3
        TableRow trTank1;//Tank 1
        TableRow trTank1Trimix;//Trimix*

        /**
         * Looks up every widget of fragment_dcsettings by id into fields of this holder, then lets
         * the base holder bind its own views. onUpdateViewHolder calls this on both the first
         * inflate and later reuses. Any new widget used by the fragment must be found here before
         * listeners are attached. spinnerUtc*, trTank1 and trTank1Trimix are never assigned in
         * this method.
         */
        @Override
        AbstractConnectFragment.ViewHolder withChild(ViewGroup child) {
            //Mode
            switchSaltWater = (Switch) child.findViewById(R.id.fragment_dcsettings_saltwater);
            switchSafetyStopTimer = (Switch) child.findViewById(R.id.fragment_dcsettings_safetystoptimer);
            switchPdis = (Switch) child.findViewById(R.id.fragment_dcsettings_pdis);
            switchSoundOff = (Switch) child.findViewById(R.id.fragment_dcsettings_sound_off);
            switchTrimix = (Switch) child.findViewById(R.id.fragment_dcsettings_trimix);
            switchMultigas = (Switch) child.findViewById(R.id.fragment_dcsettings_multigas);
            radioButtonUnitPressurePsi = (RadioButton) child.findViewById(R.id.fragment_dcsettings_unit_psi);
            radioButtonUnitPressureBar = (RadioButton) child.findViewById(R.id.fragment_dcsettings_unit_bar);
            radioButtonUnitDepthFeet = (RadioButton) child.findViewById(R.id.fragment_dcsettings_unit_feet);
            radioButtonUnitDepthMeter = (RadioButton) child.findViewById(R.id.fragment_dcsettings_unit_meter);
            radioButtonUnitTempFahrenheit = (RadioButton) child.findViewById(R.id.fragment_dcsettings_unit_fahrenheit);
            radioButtonUnitTempCelsius = (RadioButton) child.findViewById(R.id.fragment_dcsettings_unit_celsius);
            titleUnitPressure = (TextView) child.findViewById(R.id.fragment_dcsettings_unit_pressure);
            spinnerMode = (Spinner) child.findViewById(R.id.fragment_dcsettings_mode);
            //ppO2max setting
            spinnerMbLevel = (Spinner) child.findViewById(R.id.fragment_dcsettings_mblevel);
            spinnerPpO2MaxLimit = (Spinner) child.findViewById(R.id.fragment_dcsettings_ppo2max_limit);
            spinnerBrightness = (Spinner) child.findViewById(R.id.fragment_dcsettings_display_brightness);
            //date and time
            textDate = (TextView) child.findViewById(R.id.fragment_dcsettings_date);
            textTime = (TextView) child.findViewById(R.id.fragment_dcsettings_time);
            textUtc = (TextView) child.findViewById(R.id.fragment_dcsettings_time_utc);
            titleBrightness = (TextView) child.findViewById(R.id.fragment_dcsettings_display_brightness_title);
            //Tank Reserve
            titleTankReserve = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_reserve_title);
            editTankReserve = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_reserve);
            //Tank 1
            editMixO2 = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_o2);
            editMixHe = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_he);
            editPpO2Max = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_ppo2max);
            editPpO2Min = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_ppo2min);
            titleMixHe = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_he_title);
            titleAmdT1 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_AMD_title);
            titlePpO2MinT1 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_ppo2min_title);

            //Tank2
            trTank2 = (TableLayout) child.findViewById(R.id.fragment_dcsettings_tank_2);
            editMixO2T2 = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_2_o2);
            editMixHeT2 = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_2_he);
            editPpO2MaxT2 = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_2_ppo2max);
            editPpO2MinT2 = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_2_ppo2min);
            titleMixHeT2 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_2_he_title);
            titleAmdT2 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_2_AMD_title);
            titlePpO2MinT2 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_2_ppo2min_title);
            //Tank3
            trTank3 = (TableLayout) child.findViewById(R.id.fragment_dcsettings_tank_3);
            editMixO2T3 = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_3_o2);
            editMixHeT3 = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_3_he);
            editPpO2MaxT3 = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_3_ppo2max);
            editPpO2MinT3 = (EditText) child.findViewById(R.id.fragment_dcsettings_tank_3_ppo2min);
            titleMixHeT3 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_3_he_title);
            titleAmdT3 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_3_AMD_title);
            titlePpO2MinT3 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_3_ppo2min_title);
            //Tank Pairing
            textPairingT1 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_pairing);
            textPairingT2 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_2_pairing);
            textPairingT3 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_3_pairing);
            textModT1 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_MOD);
            textModT2 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_2_MOD);
            textModT3 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_3_MOD);
            textAmdT1 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_AMD);
            textAmdT2 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_2_AMD);
            textAmdT3 = (TextView) child.findViewById(R.id.fragment_dcsettings_tank_3_AMD);
            //*****************************************************************************************\
            cbDeletePairingT1 = (CheckBox) child.findViewById(R.id.fragment_dcsettings_tank_transmitter_pairing_delete);
            cbDeletePairingT2 = (CheckBox) child.findViewById(R.id.fragment_dcsettings_tank_2_transmitter_pairing_delete);
            cbDeletePairingT3 = (CheckBox) child.findViewById(R.id.fragment_dcsettings_tank_3_transmitter_pairing_delete);
            return super.withChild(child);
        }
    }

    //****************************************************************************************************************************

    class OnActionAdapter implements View.OnClickListener, DialogInterface.OnClickListener,
            DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener,
            CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {

        /**
         * Parses the date and time labels back into a GMT calendar and stores it as the device
         * counter in half-seconds minus the UTC offset. This is the reverse of the display step in
         * onCheckViewHolder. For an offset of 120 minutes, 14400 half-seconds are subtracted. If
         * parsing fails, the counter is left unchanged.
         */
        private void saveCalendarToDcSettings(String msg) {
            final String dateTimeText =
                    viewHolder.textDate.getText() + " " + viewHolder.textTime.getText() + "";
            Log.i(this.getClass().getName(), msg + " " + dateTimeText);
            final DateFormat dateTimeFormat = DateUtils.getDateTimeFormatOffsetZero();
            Log.d(this.getClass().getName(), " dateTimeFormat.getTimeZone() " + dateTimeFormat.getTimeZone());

            // GMT matches the zero-offset format, so the parsed time is not shifted again by the
            // phone's own timezone.
            Calendar dcCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            try {

                //the device counter is stored without the UTC offset
                Log.i(this.getClass().getName(), "dateTimeFormat.parse(dateTime) " + dateTimeFormat.parse(dateTimeText));
                dcCal.setTime(dateTimeFormat.parse(dateTimeText));
                int utcOffset = getDcSettings().getTimeZoneOffset();
                TimeZone tz = TimeZone.getTimeZone("GMT"+(utcOffset / 60)+":"+(utcOffset % 60));
                getDcSettings().setInternTimeCounter(
                        (DateUtils.getSystemTimeToHalfSecondsSince(dcCal.getTimeInMillis()))
                            -(getDcSettings().getTimeZoneOffset()*60*2)
                );
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(this.getClass().getName(), msg + " " + "ParseException");
            }
            Log.i(this.getClass().getName(), msg + " " + "setInternTimeCounter() " + getDcSettings().getInternTimeCounter());
        }

        /**
         * Handles the unit radio buttons and the date and time labels. Pressure changes re-format
         * tank reserve. Depth changes recompute MOD and AMD. Temperature only flips its bit, since
         * nothing on this page shows a temperature.
         */
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.fragment_dcsettings_date: {
                    deviceDateClick();
                    break;
                }
                case R.id.fragment_dcsettings_time: {
                    deviceTimeClick();
                    break;
                }
                case R.id.fragment_dcsettings_unit_psi: {
                    // Only the display unit changes. The stored reserve stays in bar × 128, so
                    // switching units is lossless.
                    getDcSettings().setSettings1(getDcSettings().getSettings1() | TCUtils.SET1_UNIT_PSI);
                    isPressureInBar = false;
                    // Math.round on reserve/128 gives whole bar before formatting: a stored 6450
                    // becomes 50 bar rather than 50.39.
                    viewHolder.editTankReserve.setText
                            (getViewHelper().formatPressureValue(Math.round(getDcSettings().getTankReserve()
                                    / 128.0), getBar(), getUomSettings(), isPressureInBar));
                    break;
                }
                case R.id.fragment_dcsettings_unit_bar: {
                    getDcSettings().setSettings1(getDcSettings().getSettings1() & ~TCUtils.SET1_UNIT_PSI);
                    isPressureInBar = true;
                    viewHolder.editTankReserve.setText
                            (getViewHelper().formatPressureValue(Math.round(getDcSettings().getTankReserve()
                                    / 128.0), getBar(), getUomSettings(), isPressureInBar));
                    break;
                }
                // Setting the feet bit changes the unit getUomSettings returns, so the
                // recalculation right after shows MOD and AMD in feet.
                case R.id.fragment_dcsettings_unit_feet: {
                    getDcSettings().setSettings1(getDcSettings().getSettings1() | TCUtils.SET1_UNIT_FEET);
                    updateModAmdForTanks();
                    break;
                }
                case R.id.fragment_dcsettings_unit_meter: {
                    getDcSettings().setSettings1(getDcSettings().getSettings1() & ~TCUtils.SET1_UNIT_FEET);
                    updateModAmdForTanks();
                    break;
                }
                case R.id.fragment_dcsettings_unit_fahrenheit: {
                    getDcSettings().setSettings1(getDcSettings().getSettings1() | TCUtils.SET1_UNIT_FAHRENHEIT);
                    break;
                }
                case R.id.fragment_dcsettings_unit_celsius: {
                    getDcSettings().setSettings1(getDcSettings().getSettings1() & ~TCUtils.SET1_UNIT_FAHRENHEIT);
                    break;
                }

            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            onProgressDialogButtonClick(dialog, which);
        }

        /**
         * Applies spinner picks to DcSettings. Setting an adapter or calling setSelection in code
         * can also fire this, so each case writes only values derived from the selected item.
         */
        @Override
        public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
            Log.i(this.getClass().getName(), "onItemSelected");
            switch (parent.getId()) {
                case R.id.fragment_dcsettings_ppo2max_limit: {
                            Log.i(this.getClass().getName(), "ppO2 " + parent.getSelectedItem());
                            // The limit label is reduced to digits and dots: "1.4 bar" → "1.4" →
                            // 1400. Only 1000–1600 is accepted, so a malformed label leaves the
                            // limit unchanged.
                            String ppO2Max = String.valueOf(parent.getSelectedItem()).replaceAll("[^\\d.]", "");
                            if (!ppO2Max.equals("")
                                    && (Math.round(Float.parseFloat(ppO2Max) * 1000) <= 1600
                                    && Math.round(Float.parseFloat(ppO2Max) * 1000) >= 1000)) {
                                getDcSettings().setPpO2MaxLimit((short) (Math.round(Float.parseFloat(ppO2Max) * 1000)));

                                // Each tank's ppO2 max is capped to the new limit. For example,
                                // lowering the limit to 1.3 bar turns a tank with 1400 into 1300
                                // and shows "1.3 bar" in its field.
                                if (getDcSettings().getPpO2MaxT1() > getDcSettings().getPpO2MaxLimit()) {
                                    getDcSettings().setPpO2MaxT1(getDcSettings().getPpO2MaxLimit());
                                    ((TextView) getView().findViewById(R.id.fragment_dcsettings_tank_ppo2max))
                                            .setText(((ppO2Max.trim().length() > 0) ? Float.parseFloat(ppO2Max) + " bar" : null));
                                }
                                if (getDcSettings().getPpO2MaxT2() > getDcSettings().getPpO2MaxLimit()) {
                                    getDcSettings().setPpO2MaxT2(getDcSettings().getPpO2MaxLimit());
                                    ((TextView) getView().findViewById(R.id.fragment_dcsettings_tank_2_ppo2max))
                                            .setText(((ppO2Max.trim().length() > 0) ? Float.parseFloat(ppO2Max) + " bar" : null));
                                }
                                if (getDcSettings().getPpO2MaxT3() > getDcSettings().getPpO2MaxLimit()) {
                                    getDcSettings().setPpO2MaxT3(getDcSettings().getPpO2MaxLimit());
                                    ((TextView) getView().findViewById(R.id.fragment_dcsettings_tank_3_ppo2max))
                                            .setText(((ppO2Max.trim().length() > 0) ? Float.parseFloat(ppO2Max) + " bar" : null));
                                }

                                // On HUDC every tank's ppO2 max follows the limit exactly, both up
                                // and down, which is why its ppO2 fields are read-only.
                                if (getDcSettings().getDcType() == TCUtils.DEVICE_TYPE_HUDC){
                                    viewHolder.editPpO2Max.setText(((ppO2Max.trim().length() > 0) ? Float.parseFloat(ppO2Max) + " bar" : null));
                                    viewHolder.editPpO2MaxT2.setText(((ppO2Max.trim().length() > 0) ? Float.parseFloat(ppO2Max) + " bar" : null));
                                    viewHolder.editPpO2MaxT3.setText(((ppO2Max.trim().length() > 0) ? Float.parseFloat(ppO2Max) + " bar" : null));
                                    getDcSettings().setPpO2MaxT1(getDcSettings().getPpO2MaxLimit());
                                    getDcSettings().setPpO2MaxT2(getDcSettings().getPpO2MaxLimit());
                                    getDcSettings().setPpO2MaxT3(getDcSettings().getPpO2MaxLimit());
                                }

                                // Rewrites tanks 2 and 3 from DcSettings so their fields show the
                                // capped values. Tank 1's field was already set directly above.
                                setTank2Enable(getDcSettings().getT2State());
                                setTank3Enable(getDcSettings().getT3State());
                            }
                        break;
                }
                case R.id.fragment_dcsettings_unit_feet:
                case R.id.fragment_dcsettings_unit_meter: {
                    updateModAmdForTanks();
                    break;
                }
                case R.id.fragment_dcsettings_mblevel: {
                    // The spinner position is the stored MB level, so L3 at position 3 stores 3.
                    byte level = (byte) position;
                    Log.i(this.getClass().getName(), "level " + level);
                    getDcSettings().setMbLevel(level);
                    break;
                }
                case R.id.fragment_dcsettings_display_brightness: {
                    Brightness brightness = (Brightness) parent.getSelectedItem();
                    String brightnessName = brightness.getName();//ID corresponds to index in Brightness spinner
                    Log.i(this.getClass().getName(), "Brightness ID: "+brightness.getId()+", "+" Brightness Name : "+brightnessName);
                    // The entry's name, not its position, is the stored value, and ALADIN_MATRIX's
                    // NONE entry stores nothing.
                    if (!brightnessName.equals(TCUtils.NONE)) getDcSettings().setBrightness(Byte.valueOf(brightnessName));
                    break;
                }
                // The two mode bits encode the three modes: apnea sets APNEAMODE and GAUGE, gauge
                // sets only GAUGE, and scuba clears both. onCheckViewHolder decodes them in the
                // matching order.
                case R.id.fragment_dcsettings_mode: {
                    DiveMode diveMode = (DiveMode) parent.getSelectedItem();
                    String diveModeName = diveMode.getName();
                    Log.i(this.getClass().getName(),"DiveMode ID: " + diveMode.getId() + ", " + " DiveMode Name : " + diveModeName);
                    if (diveModeName.equals(getResources().getString(R.string.fragment_dcsettings_mode_apnea))) {
                        getDcSettings().setSettings1(getDcSettings().getSettings1() | TCUtils.APNEAMODE);
                        getDcSettings().setSettings1(getDcSettings().getSettings1() | TCUtils.GAUGE);
                    } else if (diveModeName.equals(getResources().getString(R.string.fragment_dcsettings_mode_gauge))) {
                        getDcSettings().setSettings1(getDcSettings().getSettings1() | TCUtils.GAUGE);
                        getDcSettings().setSettings1(getDcSettings().getSettings1() & ~TCUtils.APNEAMODE);
                    } else if (diveModeName.equals(getResources().getString(R.string.fragment_dcsettings_mode_scuba))) {
                        getDcSettings().setSettings1(getDcSettings().getSettings1() & ~TCUtils.GAUGE);
                        getDcSettings().setSettings1(getDcSettings().getSettings1() & ~TCUtils.APNEAMODE);
                    }
                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        /**
         * Handles switches and checkboxes by toggling the matching settings bit or pairing-delete
         * flag. Calls to setChecked from onCheckViewHolder also reach here, so each case must
         * produce the same bits when fed the device's own values.
         */
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            Log.i(this.getClass().getName(), "onItemClick");
            Log.i(this.getClass().getName(), "Previous Set1 " + getDcSettings().getSettings1());

            switch (view.getId()) {
                case R.id.fragment_dcsettings_saltwater: {
                    if (view.isChecked())
                        getDcSettings().setSettings1(getDcSettings().getSettings1() | TCUtils.SET1_SALTWATERCALIBRATION);
                    else
                        getDcSettings().setSettings1(getDcSettings().getSettings1() & ~TCUtils.SET1_SALTWATERCALIBRATION);
                    break;
                }
                case R.id.fragment_dcsettings_safetystoptimer: {
                    // Inverted because the stored bit means "timer off": checked clears
                    // SET1_SAFETYSTOPTIMER_OFF.
                    if (!view.isChecked())
                        getDcSettings().setSettings1(getDcSettings().getSettings1() | TCUtils.SET1_SAFETYSTOPTIMER_OFF);
                    else
                        getDcSettings().setSettings1(getDcSettings().getSettings1() & ~TCUtils.SET1_SAFETYSTOPTIMER_OFF);
                    break;
                }
                case R.id.fragment_dcsettings_sound_off: {
                    // Turning sound off needs two confirmations. The bit is set only when the
                    // first dialog's proceed button is pressed. Cancel flips the switch back,
                    // which re-enters this handler unchecked and clears the bit.
                    if (view.isChecked()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getContext().getText(R.string.fragment_connect_warning));
                        builder.setMessage(Html.fromHtml(getContext().getText(R.string.fragment_dcsettings_sound_off_warning_1) + ""))
                                .setCancelable(false)
                                .setPositiveButton(getContext().getText(R.string.dialog_button_proceed), new DialogInterface.OnClickListener() {
                                    // The second dialog only informs. The bit is stored as soon as
                                    // it is shown, before the user presses OK.
                                    public void onClick(final DialogInterface dialog, final int id) {

                                        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                                        alertDialog.setTitle(getContext().getText(R.string.fragment_connect_warning));
                                        alertDialog.setMessage(Html.fromHtml(getContext().getText(R.string.fragment_dcsettings_sound_off_warning_2) + ""));
                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getText(R.string.dialog_button_ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        alertDialog.show();
                                        getDcSettings().setSettings1(getDcSettings().getSettings1() | TCUtils.SET1_SOUND_OFF);
                                    }
                                })
                                .setNegativeButton(getContext().getText(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // toggle() fires onCheckedChanged again with the switch
                                        // off, so clearing SET1_SOUND_OFF happens through that
                                        // second call.
                                        view.toggle();
                                        dialog.cancel();
                                    }
                                });
                        builder.create().show();
                    } else
                        getDcSettings().setSettings1(getDcSettings().getSettings1() & ~TCUtils.SET1_SOUND_OFF);
                    break;
                }
                case R.id.fragment_dcsettings_pdis: {
                    if (view.isChecked())
                        getDcSettings().setSettings1(getDcSettings().getSettings1() | TCUtils.SET1_PDIS);
                    else
                        getDcSettings().setSettings1(getDcSettings().getSettings1() & ~TCUtils.SET1_PDIS);
                    break;
                }
                case R.id.fragment_dcsettings_tank_transmitter_pairing_delete: {
                    getDcSettings().setDeletePairingT1(view.isChecked());
                    break;
                }
                case R.id.fragment_dcsettings_tank_2_transmitter_pairing_delete: {
                    getDcSettings().setDeletePairingT2(view.isChecked());
                    break;
                }
                case R.id.fragment_dcsettings_tank_3_transmitter_pairing_delete: {
                    getDcSettings().setDeletePairingT3(view.isChecked());
                    break;
                }
                // Turning multigas off on ALADIN_MATRIX leaves SET1_MULTIGAS set and zeroes the O2
                // of tanks 2 and 3 instead. All other types clear the bit. In both cases the extra
                // tank tables are hidden.
                case R.id.fragment_dcsettings_multigas: {
                    boolean isTankTwoOn = view.isChecked();
                    if (isTankTwoOn)
                        getDcSettings().setSettings1(getDcSettings().getSettings1() | TCUtils.SET1_MULTIGAS);
                    else {
                        if (getDcSettings().getDcType() == TCUtils.DEVICE_TYPE_ALADIN_MATRIX){
                            getDcSettings().setO2MixT2((byte) 0);
                            getDcSettings().setO2MixT3((byte) 0);
                        } else{
                            getDcSettings().setSettings1(getDcSettings().getSettings1() & ~TCUtils.SET1_MULTIGAS);
                        }
                    }
                    setMultiGasEnable(isTankTwoOn);
                    break;
                }
                // Trimix on sets SET3_TRIMIX. Off masks settings3 with 0x7FFFFFFF, keeping only
                // its low 31 bits. Helium columns are then shown or hidden, and gases too lean for
                // air are raised to 21%.
                case R.id.fragment_dcsettings_trimix: {
                    isTrimix = view.isChecked();
                    if (isTrimix) {
                        getDcSettings().setSettings3(getDcSettings().getSettings3() | TCUtils.SET3_TRIMIX);
                    } else {
                        getDcSettings().setSettings3(getDcSettings().getSettings3() & 0x7FFFFFFFL);
                    }
                    setTrimixEnable(isTrimix);

                    if (!isTrimix) {
                        setTankValuesTrimixOff();
                    }
                    Log.i(this.getClass().getName(), "isTrimixSet " + isTrimix);
                    Log.i(this.getClass().getName(), "getDcSettings().getSettings3() " + getDcSettings().getSettings3());
                    Log.i(this.getClass().getName(), "TCUtils.SET3_TRIMIX " + TCUtils.isFlagSet(getDcSettings().getSettings3(), TCUtils.SET3_TRIMIX));
                    break;
                }

            }
            Log.i(this.getClass().getName(), "After Set1 " + getDcSettings().getSettings1());
        }

        /**
         * Validates a text field on every focus change, both gaining and losing focus. If the text
         * parses and is in range it is stored and shown normalised; otherwise the field shows the
         * last stored value or a default. Afterwards MOD or AMD for that tank is recomputed, and
         * on gaining focus the text is selected for overwriting. Disabled views are ignored.
         */
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Minimum O2 for tank 1 in percent: 18 with trimix, 21 without.
            byte minMainO2 = isTrimix ? (byte) 18 : (byte) 21;
            // Minimum O2 for tanks 2 and 3: 8 with trimix, 21 without.
            byte minHeO2 = isTrimix ? (byte) 8 : (byte) 21;
            if (view.isEnabled()) {
                TextView field;
                switch (view.getId()) {
                    case R.id.fragment_dcsettings_tank_reserve: {
                        field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_reserve);
                        // Keeps digits only, dropping the unit and any separators: "1,750 psi" →
                        // "1750" and "50 bar" → "50". A decimal such as "50.5" becomes "505",
                        // which fails the bar range and so leaves the reserve unchanged.
                        String value = String.valueOf(field.getText()).replaceAll("[^\\d]", "");
                        Log.d(this.getClass().getName(), "filtered all but " + value);
                        value = String.valueOf(value).replaceAll("[\\.]", "");
                        Log.d(this.getClass().getName(), "filtered reserve value " + value);
                        value += "";
                        // Accepted range is 20–120 in bar or 300–1750 in psi. "0" and empty input
                        // are rejected before any parsing.
                        if (!value.equals("") && !value.equals("0")
                                && (isPressureInBar
                                ? (Long.parseLong(value) <= 120 && Long.parseLong(value) >= 20)
                                : (Long.parseLong(value) <= 1750 && Long.parseLong(value) >= 300)
                        )
                                ) {
                            double reserve = (double) Short.parseShort(value);
                            // psi input is converted to bar by the view helper using the master
                            // data units, so storage is always in bar.
                            if (!isPressureInBar) {
                                reserve = getViewHelper().normalizeToMetric(Short.parseShort(value),
                                        getMasterDataService(),"Pound-force per square inch","Bar",0);
                            }
                            // Stored ×128: 50 bar → 6400. With psi input the converted bar value
                            // is scaled before the cast, so its fraction partly survives.
                            getDcSettings().setTankReserve((short) (reserve * 128));
                        }
                        // Always re-shows the stored value, so rejected input reverts and accepted
                        // input is rounded to whole units.
                        field.setText(getViewHelper().formatPressureValue(
                                Math.round(getDcSettings().getTankReserve() / 128.0),
                                getBar(), getUomSettings(), isPressureInBar));
                        break;
                    }



                    case R.id.fragment_dcsettings_tank_o2: {
                        field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_o2);
                        // Keeps digits and dots, then cuts from the first dot: "32.5 %" → "32". O2
                        // is handled as whole percent.
                        String mixTankO2 = String.valueOf(field.getText()).replaceAll("[^\\d.]", "").replaceAll("\\..*$", "");
                        // Accepted when between the minimum (18 or 21) and 100. "0" and empty are
                        // rejected before parsing.
                        if(!mixTankO2.equals("") && !mixTankO2.equals("0") && Long.parseLong(mixTankO2) <= 100 &&
                                (Long.parseLong(mixTankO2) >= minMainO2)) {
                            //keep O2 + He within 100%
                            if((Long.parseLong(mixTankO2) + getDcSettings().getHeMixT1()) > 100) {
                                // For example, O2 90 with stored He 20 makes 110, so He is reduced
                                // to 10 and its field updated.
                                getDcSettings().setO2MixT1(Byte.parseByte(mixTankO2));
                                field.setText((mixTankO2.trim().length() > 0) ? mixTankO2 + " %" : null);
                                getDcSettings().setHeMixT1((byte) (100 - getDcSettings().getO2MixT1()));
                                ((TextView) getView().findViewById(R.id.fragment_dcsettings_tank_he)).setText(getDcSettings().getHeMixT1() + " %");
                            } else {
                                getDcSettings().setO2MixT1(Byte.parseByte(mixTankO2));
                                field.setText((mixTankO2.trim().length() > 0) ? mixTankO2 + " %" : null);
                            }
                        } else{
                        //undefined values are shown as 21%
                            byte mixTankO2old = (getDcSettings().getO2MixT1() > 0) ? getDcSettings().getO2MixT1() : 21;
                            // Rejected input restores the stored O2, or 21 when nothing valid is
                            // stored.
                            field.setText(mixTankO2old+" %");
                        }
                        recalcAmdTank1();
                        recalcModTank1();
                        break;
                    }
                    case R.id.fragment_dcsettings_tank_he: {
                        field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_he);
                        String mixTankHe = String.valueOf(field.getText()).replaceAll("[^\\d.]", "").replaceAll("\\..*$", "");
                        // Helium is accepted only if O2 plus He stays within 100: with O2 32, He
                        // 68 is stored but 70 reverts. No lower bound beyond 0 is applied, and the
                        // MOD is not recomputed since helium is not part of getMod's inputs.
                        if(!mixTankHe.equals("") && Long.parseLong(mixTankHe) <= 100 && ((Long.parseLong(mixTankHe)+getDcSettings().getO2MixT1()) <=100 )) {
                            field.setText((mixTankHe.trim().length() > 0) ? mixTankHe + " %" : null);
                            getDcSettings().setHeMixT1((byte) Long.parseLong(mixTankHe));
                        } else{
                            //negative values are shown as 0%
                            byte mixTankHeOld = (getDcSettings().getHeMixT1() >= 0) ? getDcSettings().getHeMixT1() : 0;
                            field.setText(mixTankHeOld+" %");
                        }
                        break;
                    }

                    // Accepted range is 1.0–1.6 bar (1000–1600). A value above the current limit
                    // is replaced by the limit, for example 1.5 with a 1.4 limit gives 1400. Input
                    // outside the range shows "1.00 bar" but keeps the stored value.
                    case R.id.fragment_dcsettings_tank_ppo2max: {
                        field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_ppo2max);
                        String ppO2Max = String.valueOf(field.getText()).replaceAll("[^\\d.]", "");
                        if (!ppO2Max.equals("")
                                && (Math.round(Float.parseFloat(ppO2Max) * 1000) <= 1600
                                && Math.round(Float.parseFloat(ppO2Max) * 1000) >= 1000)) {

                            if ((short) (Math.round(Float.parseFloat(ppO2Max) * 1000)) <= getDcSettings().getPpO2MaxLimit()) {
                                field.setText((ppO2Max.trim().length() > 0) ? Float.parseFloat(ppO2Max) + " bar" : null);
                                getDcSettings().setPpO2MaxT1((short) (Math.round(Float.parseFloat(ppO2Max) * 1000)));
                            } else {
                                field.setText((getDcSettings().getPpO2MaxLimit() / 1000.0D) + " bar");
                                getDcSettings().setPpO2MaxT1(getDcSettings().getPpO2MaxLimit());
                            }
                        }else{
                            field.setText("1.00 bar" );
                        }
                        recalcModTank1();
                        break;
                    }
                    // Accepted range is 0.14–0.21 bar (140–210). Other input shows "0.14 bar"
                    // without changing the stored ppO2 min.
                    case R.id.fragment_dcsettings_tank_ppo2min: {
                        field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_ppo2min);
                        String ppO2Min = String.valueOf(field.getText()).replaceAll("[^\\d.]", "");
                        if (!ppO2Min.equals("")
                                && Math.round(Float.parseFloat(ppO2Min) * 1000) <= 210
                                && Math.round(Float.parseFloat(ppO2Min) * 1000) >= 140) {
                            field.setText((ppO2Min.trim().length() > 0) ? Float.parseFloat(ppO2Min) + " bar" : null);
                            getDcSettings().setPpO2MinT1((short) (Math.round(Float.parseFloat(ppO2Min) * 1000)));
                        } else{
                            field.setText("0.14 bar" );
                        }
                        recalcAmdTank1();
                        break;
                    }


                    // Tank 2 O2 also switches the tank. Text with a dash marks it off, and 0
                    // stores 0 and shows the placeholder. A valid value (minimum 8 or 21 up to
                    // 100) is stored with He reduced to keep the sum within 100. Anything else
                    // restores the stored value or 21. setTank2Enable then redraws the fields from
                    // DcSettings.
                    case R.id.fragment_dcsettings_tank_2_o2: {
                        boolean isTankTwoOn;
                        field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_2_o2);
                        if (String.valueOf(field.getText()).contains("-")) {
                            field.setText(TANK_OFF + "%");
                            isTankTwoOn = false;
                        } else {
                            String mixTankO2 = String.valueOf(field.getText()).replaceAll("[^\\d.]", "").replaceAll("\\..*$", "");
                            if (!mixTankO2.equals("") && Long.parseLong(mixTankO2) == 0) {
                                getDcSettings().setO2MixT2((byte) Long.parseLong(mixTankO2));
                                field.setText(TANK_OFF + "%");
                            } else {
                                // Unlike tank 1, the field text is not set here. setTank2Enable
                                // below rewrites it from the stored value.
                                if (!mixTankO2.equals("") && Long.parseLong(mixTankO2) <= 100 && (Long.parseLong(mixTankO2) >= minHeO2)) {
                                        if ((Long.parseLong(mixTankO2) + getDcSettings().getHeMixT2()) > 100) {
                                            getDcSettings().setO2MixT2(Byte.parseByte(mixTankO2));
                                            getDcSettings().setHeMixT2((byte) (100 - getDcSettings().getO2MixT2()));
                                        }
                                        else getDcSettings().setO2MixT2(Byte.parseByte(mixTankO2));
                                } else {
                                    getDcSettings().setO2MixT2((getDcSettings().getO2MixT2() > 0) ? getDcSettings().getO2MixT2() : (byte) 21);
                                }
                            }

                            //the tank stays on unless it was switched off
                            isTankTwoOn = !(String.valueOf(field.getText()).contains("-"))
                                    || (Long.parseLong(mixTankO2) > minHeO2);
                            // Recomputed from DcSettings, which uses T2State rather than the
                            // on/off value computed just above.
                            recalcAmdTank2();
                            recalcModTank2();
                        }
                        Log.d(this.getClass().getName(), "setTank2Enable(isTank2On) " + isTankTwoOn);
                        setTank2Enable(isTankTwoOn);
                        break;
                    }

                    // Same rules as tank 1 helium, checked against tank 2's O2 and only while
                    // stateTank2 is true.
                    case R.id.fragment_dcsettings_tank_2_he: {
                        if (stateTank2) {
                            field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_2_he);
                            String mixTankHe = String.valueOf(field.getText()).replaceAll("[^\\d.]", "").replaceAll("\\..*$", "");
                            if(!mixTankHe.equals("") && Long.parseLong(mixTankHe) <= 100 && (Long.parseLong(mixTankHe)+getDcSettings().getO2MixT2()) <=100) {
                                field.setText((mixTankHe.trim().length() > 0) ? mixTankHe + " %" : null);
                                getDcSettings().setHeMixT2((byte) Long.parseLong(mixTankHe));
                            } else{
                                //negative values are shown as 0%
                                byte mixTankHeOld = (getDcSettings().getHeMixT2() >= 0) ? getDcSettings().getHeMixT2() : 0;
                                field.setText(mixTankHeOld+" %");
                            }
                        }
                        break;
                    }

                    // Same range and limit rules as tank 1's ppO2 max, applied only while
                    // stateTank2 is true.
                    case R.id.fragment_dcsettings_tank_2_ppo2max: {
                        if (stateTank2) {
                            field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_2_ppo2max);
                            String ppO2Max = String.valueOf(field.getText()).replaceAll("[^\\d.]", "");
                            if (!ppO2Max.equals("")
                                    && (Math.round(Float.parseFloat(ppO2Max) * 1000) <= 1600
                                    && Math.round(Float.parseFloat(ppO2Max) * 1000) >= 1000)) {

                                if ((short) (Math.round(Float.parseFloat(ppO2Max) * 1000)) <= getDcSettings().getPpO2MaxLimit()) {
                                    field.setText((ppO2Max.trim().length() > 0) ? Float.parseFloat(ppO2Max) + " bar" : null);
                                    getDcSettings().setPpO2MaxT2((short) (Math.round(Float.parseFloat(ppO2Max) * 1000)));
                                } else {
                                    field.setText((getDcSettings().getPpO2MaxLimit() / 1000.0D) + " bar");
                                    getDcSettings().setPpO2MaxT2(getDcSettings().getPpO2MaxLimit());
                                }
                            } else{
                                field.setText("1.00 bar" );
                            }
                            recalcModTank2();
                        }
                        break;
                    }

                    // Same 0.14–0.21 bar rule as tank 1, only while stateTank2 is true.
                    case R.id.fragment_dcsettings_tank_2_ppo2min: {
                        if (stateTank2) {
                            field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_2_ppo2min);
                            String ppO2Min = String.valueOf(field.getText()).replaceAll("[^\\d.]", "");
                            if (!ppO2Min.equals("")
                                    && (Math.round(Float.parseFloat(ppO2Min) * 1000) <= 210
                                    && Math.round(Float.parseFloat(ppO2Min) * 1000) >= 140)) {
                                field.setText((ppO2Min.trim().length() > 0) ? Float.parseFloat(ppO2Min) + " bar" : null);
                                getDcSettings().setPpO2MinT2((short) (Math.round(Float.parseFloat(ppO2Min) * 1000)));
                            } else{
                                field.setText("0.14 bar" );
                            }
                            recalcAmdTank2();
                        }
                        break;
                    }



                    // Tank 3 version of the tank 2 O2 handling: a dash or 0 turns it off, a valid
                    // value is stored with He capped, and setTank3Enable redraws the fields.
                    case R.id.fragment_dcsettings_tank_3_o2: {
                        boolean isTankThreeOn;
                        field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_3_o2);
                        if (String.valueOf(field.getText()).contains("-")) {
                            field.setText(TANK_OFF + "%");
                            isTankThreeOn = false;
                        } else {
                            String mixTankO2 = String.valueOf(field.getText()).replaceAll("[^\\d.]", "").replaceAll("\\..*$", "");
                            if (!mixTankO2.equals("") && Long.parseLong(mixTankO2) == 0) {
                                getDcSettings().setO2MixT3((byte) Long.parseLong(mixTankO2));
                                field.setText(TANK_OFF + "%");
                            } else {
                                if (!mixTankO2.equals("") && Long.parseLong(mixTankO2) <= 100 && (Long.parseLong(mixTankO2) >= minHeO2)) {
                                        if ((Long.parseLong(mixTankO2) + getDcSettings().getHeMixT3()) > 100) {
                                            getDcSettings().setO2MixT3(Byte.parseByte(mixTankO2));
                                            getDcSettings().setHeMixT3((byte) (100 - getDcSettings().getO2MixT3()));
                                        }
                                        else {
                                            getDcSettings().setO2MixT3(Byte.parseByte(mixTankO2));
                                        }
                                } else{
                                    getDcSettings().setO2MixT3((getDcSettings().getO2MixT3() > 0) ? getDcSettings().getO2MixT3() : (byte) 21);
                                }
                            }

                            //the tank stays on unless it was switched off
                            isTankThreeOn = !(String.valueOf(field.getText()).contains("-")) || (Long.parseLong(mixTankO2) > minHeO2);
                            recalcAmdTank3();
                            recalcModTank3();
                        }
                        setTank3Enable(isTankThreeOn);
                        break;
                    }
                    // Tank 3 helium, checked against tank 3's O2 and only while stateTank3 is
                    // true.
                    case R.id.fragment_dcsettings_tank_3_he: {
                        if (stateTank3) {
                            field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_3_he);
                            String mixTankHe = String.valueOf(field.getText()).replaceAll("[^\\d.]", "").replaceAll("\\..*$", "");
                            if(!mixTankHe.equals("") && Long.parseLong(mixTankHe) <= 100 && (Long.parseLong(mixTankHe)+getDcSettings().getO2MixT3()) <=100) {
                                field.setText((mixTankHe.trim().length() > 0) ? mixTankHe + " %" : null);
                                getDcSettings().setHeMixT3((byte) Long.parseLong(mixTankHe));
                            } else{
                                //negative values are shown as 0%
                                byte mixTankHeOld = (getDcSettings().getHeMixT3() >= 0) ? getDcSettings().getHeMixT3() : 0;
                                field.setText(mixTankHeOld+" %");
                            }
                        }
                        break;
                    }

                    // Tank 3 ppO2 max with the same 1.0–1.6 bar range and limit cap, only while
                    // stateTank3 is true.
                    case R.id.fragment_dcsettings_tank_3_ppo2max: {
                        if (stateTank3) {
                            field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_3_ppo2max);
                            String ppO2Max = String.valueOf(field.getText()).replaceAll("[^\\d.]", "");
                            if (!ppO2Max.equals("")
                                    && (Math.round(Float.parseFloat(ppO2Max) * 1000) <= 1600
                                    && Math.round(Float.parseFloat(ppO2Max) * 1000) >= 1000)) {

                                if ((short) (Math.round(Float.parseFloat(ppO2Max) * 1000)) <= getDcSettings().getPpO2MaxLimit()) {
                                    field.setText((ppO2Max.trim().length() > 0) ? Float.parseFloat(ppO2Max) + " bar" : null);
                                    getDcSettings().setPpO2MaxT3((short) (Math.round(Float.parseFloat(ppO2Max) * 1000)));
                                } else {
                                    field.setText((getDcSettings().getPpO2MaxLimit() / 1000.0D) + " bar");
                                    getDcSettings().setPpO2MaxT3(getDcSettings().getPpO2MaxLimit());
                                }
                            } else{
                                field.setText("1.00 bar" );
                            }
                            recalcModTank3();
                        }
                        break;
                    }

                    // Tank 3 ppO2 min with the same 0.14–0.21 bar range, only while stateTank3 is
                    // true.
                    case R.id.fragment_dcsettings_tank_3_ppo2min: {
                        if (stateTank3) {
                        field = (TextView) getView().findViewById(R.id.fragment_dcsettings_tank_3_ppo2min);
                            String ppO2Min = String.valueOf(field.getText()).replaceAll("[^\\d.]", "");
                            if (!ppO2Min.equals("")
                                    && (Math.round(Float.parseFloat(ppO2Min) * 1000) <= 210
                                    && Math.round(Float.parseFloat(ppO2Min) * 1000) >= 140)) {
                                field.setText((ppO2Min.trim().length() > 0) ? Float.parseFloat(ppO2Min) + " bar" : null);
                                getDcSettings().setPpO2MinT3((short) (Math.round(Float.parseFloat(ppO2Min) * 1000)));
                            } else{
                                field.setText("0.14 bar" );
                            }
                            recalcAmdTank3();
                        }
                        break;
                    }
                    // Parses a five-character "HH:mm" UTC offset into minutes. A total between
                    // -780 and 840 is accepted, the minutes are snapped to a quarter-hour step,
                    // and the result is stored and shown. Text of any other length, or a total
                    // outside the range, shows "00:00" without changing the stored offset.
                    case R.id.fragment_dcsettings_time_utc: {
                        int hour=0, minute=0;
                        // TimeFormat is valid HH:mm or H:mm
                        field = (TextView) getView().findViewById(R.id.fragment_dcsettings_time_utc);
                        String value = field.getText()+"";
                        if (value.length()==5) {
                            try {
                                hour = DateUtils.formatCalendar(value).get(Calendar.HOUR_OF_DAY);
                                minute = DateUtils.formatCalendar(value).get(Calendar.MINUTE);
                            } catch (ParseException e) {
                                Log.e(this.getClass().getName(), "parse error" + " " + value);
                            }

                            // For example, "05:50" gives hour 5, minute 50. 50 snaps down to 45,
                            // the field shows "5:45" and the stored offset becomes 345 minutes.
                            if (!value.equals("") && (hour*60+minute)<=840 && (hour*60+minute)>=-780) {

                                //set the minutes according steps of UTC
                                if (minute>=60) {
                                    minute = 0;
                                } else {
                                    if (minute>=45) {
                                        minute = 45;
                                    } else {
                                        if (minute>=30) {
                                            minute = 30;
                                        } else {
                                            if (minute>=15) {
                                                minute = 15;
                                            }
                                        }
                                    }
                                }
                                field.setText(hour + ":" + ((minute == 0) ? "00" : minute));
                                // Stored in minutes, the same unit onCheckViewHolder multiplies by
                                // 120 to get half-seconds.
                                getDcSettings().setTimeZoneOffset(hour * 60 + minute);
                            } else {
                                field.setText("00:00");
                            }
                            Log.d(this.getClass().getName(), "value " + value);
                            Log.d(this.getClass().getName(), "hour minute " + hour+":"+minute);
                        } else {
                            field.setText("00:00");
                        }
                        break;
                    }
                }
                // Selecting all on focus lets a typed value replace the formatted text with its
                // unit suffix, which the parsing above strips anyway.
                if (hasFocus) {
                    EditText textField = (EditText) view;
                    Editable value = textField.getText();
                    if (value.length() > 0)
                        Log.d(this.getClass().getName(), "onFocus " + value);
                    if (view.isEnabled()) textField.selectAll();
                }
            }
        }

        /**
         * The picker's month is 0-based, matching Calendar.MONTH. The calendar is updated first,
         * the label is refreshed from it, and the counter is then re-derived from the labels, so
         * the label must be set before saveCalendarToDcSettings runs.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            deviceCalendar.set(Calendar.DATE, day);
            deviceCalendar.set(Calendar.MONTH, month);
            deviceCalendar.set(Calendar.YEAR, year);
            refreshDateDisplay(deviceCalendar);
            saveCalendarToDcSettings("onDateSet");
        }

        /**
         * Same order as onDateSet: update the calendar, refresh the time label, then store the
         * counter parsed from both labels.
         */
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            deviceCalendar.set(Calendar.HOUR_OF_DAY, hour);
            deviceCalendar.set(Calendar.MINUTE, minute);
            refreshTimeDisplay(deviceCalendar);
            saveCalendarToDcSettings("onTimeSet");
        }

    }

}
