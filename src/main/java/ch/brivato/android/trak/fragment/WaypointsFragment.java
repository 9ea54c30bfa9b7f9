/*
 * Lets the user enter a waypoint name, latitude, longitude and a slot from 1 to 32, and sends it
 * as one 29-byte record through the connect service. A single OnActionAdapter receives clicks,
 * focus changes and spinner selections. Each focus change parses the edited field into the shared
 * localWaypoint and re-evaluates whether the write button is enabled. Writing first clears focus
 * on all three edit fields so their latest text is parsed. It then serializes localWaypoint and
 * shows a success or failure dialog.
 */
package ch.brivato.android.trak.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ch.brivato.android.trak.R;
import ch.brivato.android.trak.exception.UsbNotConnectedException;
import ch.brivato.cplib.intf.MasterDataService;
import ch.brivato.cplib.util.ByteUtils;
import ch.brivato.cplib.util.TCUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class WaypointsFragment extends AbstractConnectFragment<WaypointsFragment.ViewHolder> {

    /**
     * One listener instance serves the three edit fields, the spinner and the write button, so
     * each callback dispatches on the view id.
     */
    private OnActionAdapter actionAdapter = new OnActionAdapter();
    private MasterDataService masterDataService;

    /**
     * Holds the widgets of the waypoint layout; withChild binds them by id and then lets the base
     * holder bind its own views.
     */
    static class ViewHolder extends AbstractConnectFragment.ViewHolder {
        TextView textTitle;
        Button buttonWriteWaypoint;
        EditText editWaypointName;
        EditText editLatitude;
        EditText editLongitude;
        Spinner spinnerWaypointIndex;
        TextView textHelp;


        @Override
        AbstractConnectFragment.ViewHolder withChild(ViewGroup view) {
            this.textTitle = view.findViewById(R.id.fragment_waypoints_title);
            this.spinnerWaypointIndex = view.findViewById(R.id.fragment_waypoint_index);
            this.editWaypointName = view.findViewById(R.id.fragment_waypoint_name);
            this.editLatitude = view.findViewById(R.id.fragment_waypoint_latitude);
            this.editLongitude = view.findViewById(R.id.fragment_waypoint_longitude);
            this.buttonWriteWaypoint = view.findViewById(R.id.fragment_waypoint_write);
            this.textHelp = view.findViewById(R.id.fragment_waypoint_help);

            return super.withChild(view);
        }
    }


    @Override
    protected ViewHolder onCreateViewHolder() {
        return new ViewHolder();
    }


    @Override
    protected ViewHolder onUpdateViewHolder(ViewHolder holder, LayoutInflater inflater) {

        // Reuses the child already held instead of inflating a second copy of the layout.
        ViewGroup child = holder.child != null ? holder.child : (ViewGroup) inflater.inflate(R.layout.fragment_waypoints, holder.parent, false);
        holder.withChild(child);

        holder.editWaypointName.setOnFocusChangeListener(actionAdapter);
        holder.editLatitude.setOnFocusChangeListener(actionAdapter);
        holder.editLongitude.setOnFocusChangeListener(actionAdapter);

        holder.buttonWriteWaypoint.setOnClickListener(actionAdapter);
        holder.spinnerWaypointIndex.setOnItemSelectedListener(actionAdapter);
        holder.spinnerWaypointIndex.setOnFocusChangeListener(actionAdapter);

        // The adapter has to be in place before setSelection; position 0 is the entry showing 1.
        setWaypointPositionAdapter();
        holder.spinnerWaypointIndex.setSelection(0);

        // The help resource is rendered as HTML, so markup in the string appears formatted.
        holder.textHelp.setText(Html.fromHtml("" + getText(R.string.fragment_waypoint_help)));

        return holder;
    }


    @Override
    protected void onCheckViewHolder(ViewHolder holder, boolean forceUpdate) {
        // The subtitle shows the upper-cased device name while connected, and the placeholder
        // value otherwise.
        if (getConnectService().isConnected()) {
            viewHolder.textSubtitle.setText(getConnectService().getBleDeviceName().toUpperCase()+ " " + getText(R.string.fragment_connected));
        }
        else {
            viewHolder.textSubtitle.setText(R.string.novalue);
        }
        // set the initial write button status
        updateWriteButtonStatus();

    }

    /**
     * The spinner position, not the shown number, later becomes the waypoint index, so the entry 1
     * maps to index 0 and the entry 32 to index 31.
     */
    private void setWaypointPositionAdapter() {

        ArrayList<Integer> spinnerArray = new ArrayList<>();

        for (int idx=1; idx <= 32; idx++) {
            spinnerArray.add(idx);
        }
        ArrayAdapter<Integer> arrayAdapter =
                new ArrayAdapter<>(getContext(), R.layout.spinner_item, spinnerArray);
        viewHolder.spinnerWaypointIndex.setAdapter(arrayAdapter);
    }

    class OnActionAdapter implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

        @Override
        public void onClick(View view) {
            Log.i(getClass().getName(), "button click");

            switch (view.getId()) {
                case R.id.fragment_waypoint_write:
                    // Clearing focus fires onFocusChange with hasFocus false on the field being
                    // edited, so its pending text is parsed into localWaypoint before
                    // serialization.
                    clearFocusOnAllEditTexts();
                    writeWaypointToDiveComputer();
                    break;
            }
        }


        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            Log.i(getClass().getName(), "focus changed");

            switch (view.getId()) {
                case R.id.fragment_waypoint_name: {

                    TextView textView = (TextView) getView().findViewById(R.id.fragment_waypoint_name);
                    String valueString = String.valueOf(textView.getText());
                    // Stores the name as UTF-8 bytes of any length; getWaypointAsBytes later
                    // copies at most the first 16, so a 20-character ASCII name is sent as its
                    // first 16 characters.
                    try {
                        localWaypoint.setName(valueString.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        localWaypoint.setName(TCUtils.BRIVATO_AS_BYTES);
                    }
                    // Decodes the stored bytes again and writes them back, so the field shows what
                    // localWaypoint now holds.
                    String printableElement;
                    try {
                        printableElement = new String(localWaypoint.getName(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        printableElement = "SCUBAPRO";
                    }
                    textView.setText(printableElement);
                    break;
                }
                case R.id.fragment_waypoint_longitude: {

                    TextView textView = (TextView) getView().findViewById(R.id.fragment_waypoint_longitude);
                    String valueString = String.valueOf(textView.getText());
                    // An empty field leaves the previously stored longitude unchanged. Text that
                    // is no number, such as a lone "-", is cleared, so the write button stays off.
                    if (!valueString.equals("")) {
                        try {
                            // coordinates are stored as integer units of 1e-7 degrees
                            long value = (long) (rangeCheckLongitude(Double.parseDouble(valueString)) * 10000000L);
                            // Example: 47.5 becomes 475000000 and the field shows 47.5; 200 is
                            // clamped to 180, stored as 1800000000 and shown as 180.0; the cast
                            // drops digits past the seventh decimal, so 1.123456789 becomes
                            // 11234567.
                            textView.setText("" + (double) value / 10000000L);

                            // Replaces the longitude bytes that getWaypointAsBytes copies after
                            // the latitude.
                            localWaypoint.setLongitude(ByteUtils.U32toByte(new long[]{value}));
                        } catch (NumberFormatException e) {
                            textView.setText("");
                        }
                    }
                    break;
                }
                case R.id.fragment_waypoint_latitude: {

                    Log.i(getClass().getName(), "editLatitude");
                    TextView textView = (TextView) getView().findViewById(R.id.fragment_waypoint_latitude);
                    String valueString = String.valueOf(textView.getText());
                    // An empty field leaves the previously stored latitude unchanged. Text that
                    // is no number, such as a lone "-", is cleared, so the write button stays off.
                    if (!valueString.equals("")) {
                        try {
                            // coordinates are stored as integer units of 1e-7 degrees
                            long value = (long) (rangeCheckLatitude(Double.parseDouble(valueString)) * 10000000L);
                            // Example: 95 is clamped to 90, stored as 900000000 and shown as 90.0;
                            // -33.25 is stored as -332500000 and shown unchanged.
                            textView.setText("" + (double) value / 10000000L);

                            localWaypoint.setLatitude(ByteUtils.U32toByte(new long[]{value}));
                        } catch (NumberFormatException e) {
                            textView.setText("");
                        }
                    }
                    break;
                }
            }

            // On gaining focus the whole text is selected, so typing replaces the old value;
            // disabled fields are left unselected.
            if (hasFocus && view instanceof EditText) {
                EditText editText = (EditText) view;
                Editable value = editText.getText();
                if (value.length() > 0) {
                    Log.i(getClass().getName(), "onFocus " + value);
                }
                if (view.isEnabled()) {
                    editText.selectAll();
                }
            }
            // evaluate content of edit fields to enable/disable write button
            updateWriteButtonStatus();
        }

        /**
         * Used before writing, so that every field with focus is parsed into localWaypoint before
         * it is serialized.
         */
        protected void clearFocusOnAllEditTexts() {
            EditText editText = getView().findViewById(R.id.fragment_waypoint_name);
            editText.clearFocus();
            editText = getView().findViewById(R.id.fragment_waypoint_longitude);
            editText.clearFocus();
            editText = getView().findViewById(R.id.fragment_waypoint_latitude);
            editText.clearFocus();
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            if (adapterView.getId() == R.id.fragment_waypoint_index) {
                Log.i(getClass().getName(), "position " + pos);
                // Stores the zero-based position as a byte, so choosing the shown 5 stores index
                // 4.
                localWaypoint.setIndex((byte) adapterView.getSelectedItemPosition());
                Log.i(getClass().getName(), "Idx: " + localWaypoint.getIndex());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }


        /**
         * Clamps out-of-range values to the nearest bound instead of rejecting them; for example,
         * -200 becomes -180.
         */
        private double rangeCheckLongitude(double longitude) {
            if (longitude < -180.0) {
                longitude = -180.0;
            } else if (longitude > 180.0) {
                longitude = 180.0;
            }
            return longitude;
        }

        /**
         * Clamps out-of-range values to the nearest bound; for example, -91 becomes -90 and 120
         * becomes 90.
         */
        private double rangeCheckLatitude(double latitude) {
            if (latitude < -90.0) {
                latitude = -90.0;
            }
            if (latitude > 90.0) {
                latitude = 90.0;
            }
            return latitude;
        }
    }

    public void setMasterDataService(MasterDataService masterDataService) {
        this.masterDataService = masterDataService;
    }

    public MasterDataService getMasterDataService() {
        return this.masterDataService;
    }

    /**
     * Filled piece by piece by the listeners and reused across writes, so each field keeps its
     * last parsed value until it is edited again.
     */
    private Waypoint localWaypoint = new Waypoint();

    /**
     * The connect service gets the serialized record; a UsbNotConnectedException leaves
     * waypointWritten false, so the failure dialog is shown.
     */
    protected void writeWaypointToDiveComputer() {
        boolean waypointWritten = false;
        try {
            waypointWritten = getConnectService().writeWayPointEntry(localWaypoint.getWaypointAsBytes());
        } catch (UsbNotConnectedException e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "writeWayPointEntry ERROR");
        }

        // Both branches build the same dialog and differ only in the message resource.
        if (waypointWritten) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            final AlertDialog updateQuestionDialog = alertDialog.create();
            updateQuestionDialog.setTitle(R.string.fragment_connect_info);
            updateQuestionDialog.setMessage(Html.fromHtml("" + getContext().getText(R.string.fragment_waypoint_write_succeeded)));
            updateQuestionDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getText(R.string.dialog_button_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            updateQuestionDialog.show();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            final AlertDialog updateQuestionDialog = alertDialog.create();
            updateQuestionDialog.setTitle(R.string.fragment_connect_info);
            updateQuestionDialog.setMessage(Html.fromHtml("" + getContext().getText(R.string.fragment_waypoint_write_failed)));
            updateQuestionDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getText(R.string.dialog_button_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            updateQuestionDialog.show();
        }
    }

    /**
     * The button is dimmed to half opacity as well as disabled, so its state is visible.
     */
    private void updateWriteButtonStatus() {
        if (isWaypointEnteredInvalid()) {
            viewHolder.buttonWriteWaypoint.setAlpha(0.5f);
            viewHolder.buttonWriteWaypoint.setEnabled(false);
        } else {
            viewHolder.buttonWriteWaypoint.setAlpha(1.0f);
            viewHolder.buttonWriteWaypoint.setEnabled(true);
        }
    }

    /**
     * Checks only for empty text; the focus handler has already cleared any coordinate text that
     * did not parse as a number.
     */
    private boolean isWaypointEnteredInvalid() {
        return (
                (String.valueOf(viewHolder.editLongitude.getText()).equals("")) ||
                        String.valueOf(viewHolder.editLatitude.getText()).equals("") ||
                        String.valueOf(viewHolder.editWaypointName.getText()).equals("")
        );
    }



    @Override
    public int getResourceId() {
        return R.string.fragment_waypoint;
    }

    /**
     * Waypoint record for one slot: an index, a name of up to 16 bytes and three 4-byte values;
     * the constructor fills altitude with zero bytes and nothing here sets it.
     */
    class Waypoint {

        private byte index;
        static final short SIZE_NAME    = 16; // 16
        private byte[] name        = new byte[SIZE_NAME];

        private byte[] latitude;
        private byte[] longitude;
        private byte[] altitude;

        // Constructor
        public Waypoint() {
            this.longitude = new byte[4];
            this.latitude  = new byte[4];
            this.altitude  = new byte[4];
        }

        /**
         * With the constructor's arrays this is 1 + 16 + 4 + 4 + 4 = 29 bytes.
         */
        public int getSize() {
            // nameLength + 1 + latitude + longitude + altitude;
            return 1 + SIZE_NAME + latitude.length + longitude.length + altitude.length;
        }

        public byte[] getWaypointAsBytes() {
            byte[] waypointAsByte = new byte[getSize()];

            // byte positions according number of bytes for waypoint name (no name length counter)
            waypointAsByte[0] = index;                                                                           // index 0
            // A name shorter than 16 bytes leaves its remaining bytes zero, and a longer one is
            // cut at 16 bytes.
            System.arraycopy(name, 0, waypointAsByte, 1, (name.length <= SIZE_NAME) ? name.length :SIZE_NAME);   // index 1..16
            System.arraycopy(latitude, 0, waypointAsByte, 1+SIZE_NAME, latitude.length); // index 17..20
            System.arraycopy(longitude, 0, waypointAsByte, 1+SIZE_NAME+latitude.length, longitude.length); // index 21..24
            System.arraycopy(altitude, 0, waypointAsByte, 1+SIZE_NAME+latitude.length+longitude.length, altitude.length); // index 25..28
            return waypointAsByte;
        }

        public byte getIndex() {
            return index;
        }

        public void setIndex(byte _index) {
            index = _index;
        }
        public byte[] getName() {
            return name;
        }

        /**
         * After setName this is the UTF-8 byte count of the entered text, not the fixed 16.
         */
        public int getNameLength() {
            return name.length;
        }

        public void setName(byte[] _name) {
            name = _name;
        }

        public byte[] getLatitude() {
            return latitude;
        }

        public void setLatitude(byte[] _latitude) {
            this.latitude = _latitude;
        }

        public byte[] getLongitude() {
            return longitude;
        }

        public void setLongitude(byte[] _longitude) {
            this.longitude = _longitude;
        }

        public byte[] getAltitude() {
            return altitude;
        }

        public void setAltitude(byte[] _altitude) {
            this.altitude = _altitude;
        }
    }
}
