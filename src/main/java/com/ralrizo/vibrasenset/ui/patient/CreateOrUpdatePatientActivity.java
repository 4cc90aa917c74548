/*
 * Collects a patient's details in a form and hands them to CreateOrUpdatePatientViewModel to save.
 * The screen is in create mode when no patient id extra is given and in edit mode otherwise.
 * getRef fills the defaults: a generated patient code, gender Male, and a birth year AGE_30 years
 * back. setUpViewModelAndObserver reads the intent extras and wires the LiveData observers, and
 * addListener opens bottom dialogs for year, age, gender and diabetes type. In edit mode the
 * loaded patient is shown by updateUI and kept in patientModel, so a save updates that same
 * object. After a save the screen finishes in edit mode or opens the patient dashboard in create
 * mode.
 */
package com.ralrizo.vibrasenset.ui.patient;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.ui.patient_dashboard.PatientDashboardActivity;
import com.ralrizo.vibrasenset.utils.DateUtils;
import com.ralrizo.vibrasenset.utils.GlobalVar;
import com.ralrizo.vibrasenset.utils.PreferenceDoctorUtils;
import com.ralrizo.vibrasenset.utils.PreferenceUtils;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Also acts as the SingleSelectionAdapter listener, which reports picked options through
 * onOptionClick with a type tag from SINGLE_SELECTION.
 */
public class CreateOrUpdatePatientActivity extends BaseActivity implements
        SingleSelectionAdapter.SingleSelectionAdapterListener {

    /**
     * Intent extra keys: getIntent writes both and setUpViewModelAndObserver reads them back.
     */
    public static final String PATIENT_ID_KEY = "patient_id";
    public static final String DOCTOR_SERVER_ID_KEY = "doctor_server_id";

    private PreferenceUtils utils = PreferenceUtils.getINSTANCE();

    private CreateOrUpdatePatientViewModel viewModel;

    private AppCompatImageButton ivBack;
    private AppCompatButton btnSave;
    private ConstraintLayout conParent;
    private AppCompatEditText etName, etWeight, etCity, etDiabetesYear;
    private AppCompatTextView tvAge, tvYear, tvGender, tvDiabetesType, tvPatientId, tvTitle;
    /**
     * Date of birth sent on save, in yyyy-MM-dd form. It is set in getRef, in updateUI and by the
     * age picker's OK button.
     */
    private String txtDOB;

    private String patientId, doctorServerId;

    /**
     * Current gender choice, passed to the picker as the selected value. The default matches the
     * text getRef puts in tvGender.
     */
    private String gender = "Male";

    /**
     * Stays empty until an option is picked or a patient is loaded. It is passed to the picker as
     * the current value.
     */
    private String diabetesType = "";

    /**
     * Null in create mode until checkData builds one. In edit mode it is the object posted by
     * ldUser, so a save carries over its id and any fields the form does not touch.
     */
    private PatientModel patientModel;

    private PreferenceDoctorUtils preferenceDoctorUtils;

    /**
     * Captured once in getRef, so the patient code shown stays fixed for the life of this screen.
     */
    private String currentMillis;

    private CircularProgressIndicator cpiLoader;

    /**
     * Builds the launch intent. Pass a null or empty patientID to open the screen in create mode.
     */
    public static Intent getIntent(Context context, String patientID, String doctorServerID) {
        Intent intent = new Intent(context, CreateOrUpdatePatientActivity.class);
        intent.putExtra(PATIENT_ID_KEY, patientID);
        intent.putExtra(DOCTOR_SERVER_ID_KEY, doctorServerID);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // viewModel is read right after super.onCreate, so setUpViewModelAndObserver must already
        // have run during it. Only edit mode loads the stored patient.
        if (viewModel.getPatientId() != null && !viewModel.getPatientId().isEmpty()) {
            viewModel.getUser();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_create_or_update_patient;
    }

    @Override
    protected void getRef() {

        preferenceDoctorUtils = PreferenceDoctorUtils.getINSTANCE(
                PreferenceUtils.getINSTANCE().getPreferences());

        ivBack = findViewById(R.id.ivBack);
        btnSave = findViewById(R.id.btnSave);

        conParent = findViewById(R.id.conParent);

        etName = findViewById(R.id.etName);

        tvTitle = findViewById(R.id.tvTitleLabel);
        tvPatientId = findViewById(R.id.tvPatientId);
        tvAge = findViewById(R.id.etAge);
        tvYear = findViewById(R.id.etBirthDate);
        tvGender = findViewById(R.id.etGender);
        tvDiabetesType = findViewById(R.id.etDiabetesType);
        etWeight = findViewById(R.id.etWeight);
        etCity = findViewById(R.id.etCity);
        etDiabetesYear = findViewById(R.id.etDiabetesYear);

        cpiLoader = findViewById(R.id.cpiLoader);

        // Matches the default of the gender field, so the label and the field agree before any
        // pick.
        tvGender.setText("Male");

        currentMillis = "" + System.currentTimeMillis();

        // Needs preferenceDoctorUtils and currentMillis, which are both set above.
        tvPatientId.setText(getPatientCode());

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // The default birth year is AGE_30 years back. With current year Y the form shows year Y -
        // AGE_30 and age AGE_30, and txtDOB becomes (Y - AGE_30)-01-01.
        int yearDifference = currentYear - GlobalVar.AGE_YEAR.AGE_30;

        txtDOB = yearDifference + "-01-01";

        tvYear.setText("" + yearDifference);
        tvAge.setText("" + (currentYear - yearDifference));
    }


    @Override
    protected void setUpViewModelAndObserver() {

        // getExtras is dereferenced directly, so the screen must be launched with extras, as
        // getIntent provides.
        patientId = getIntent().getExtras().getString(PATIENT_ID_KEY);

        doctorServerId = getIntent().getExtras().getString(DOCTOR_SERVER_ID_KEY);

        // A factory is needed because the view model takes both ids in its constructor.
        CreateOrUpdatePatientViewModelFactory factory = new CreateOrUpdatePatientViewModelFactory(patientId, doctorServerId);

        viewModel = new ViewModelProvider(this, factory).get(CreateOrUpdatePatientViewModel.class);

        // true shows the base loading dialog and false dismisses it. The view model posts true
        // when each load or save starts and false when it ends.
        viewModel.getLdLoader().observe(this, flag -> {
            if (flag) {
                showBaseDialog(getString(R.string.txt_loading), "", R.drawable.ic_loading_data, "loading");
            } else {
                dismissBaseDialog();
            }
        });


        viewModel.getLdSuccessMessage().observe(this, message -> {
            showToastMessage(message);
        });

        viewModel.getLdErrorMessage().observe(this, message -> {

            showBaseDialog(message, getString(R.string.txt_retry), R.drawable.ic_error, "error");
        });

        // Decides by the activity's patientId. Edit mode just closes, while create mode opens the
        // dashboard without finishing this screen.
        viewModel.getLdSuccess().observe(this, model -> {
            if (patientId != null && !patientId.isEmpty()) {
                finish();
            } else {
                moveToNextScreen();
            }
        });

        // Only true relabels the screen. The value is set once at construction, so the observer
        // fires as soon as it is attached.
        viewModel.getLdEditMode().observe(this, flag -> {
            if (flag) {
                setEditUiMode();
            }
        });

        // Keeps the loaded model so that checkData updates it instead of building a new one.
        viewModel.getLdUser().observe(this, model -> {
            patientModel = model;
            updateUI(model);
        });
    }

    /**
     * Fills the form from a model. The year and age fields take only the year part of dateOfBirth,
     * while txtDOB keeps the full date.
     */
    private void updateUI(PatientModel model) {
        tvPatientId.setText(model.getPatientId());
        etName.setText(model.getName());
        tvGender.setText(model.getGender());
        etWeight.setText(model.getWeight());
        etCity.setText(model.getCity());
        etDiabetesYear.setText(model.getDiabetesYear());
        tvDiabetesType.setText(model.getDiabetesType());
        gender = model.getGender();
        diabetesType = model.getDiabetesType();

        // If the date does not parse, the empty catch leaves year, age and txtDOB at their
        // previous values.
        String date = model.getDateOfBirth();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = dateFormat.parse(date);

            Calendar calendar = Calendar.getInstance();

            int currentYear = calendar.get(Calendar.YEAR);
            calendar.setTime(d);
            int selectedYear = calendar.get(Calendar.YEAR);

            // tvYear ends up as the birth year itself. With current year Y and birth year B,
            // ageDifference is Y - B, so tvYear shows Y - (Y - B) = B.
            int ageDifference = currentYear - selectedYear;

            tvYear.setText("" + (currentYear - ageDifference));
            tvAge.setText("" + ageDifference);

            txtDOB = date;

        } catch (ParseException ignored) {
        }

    }

    /**
     * Edit mode only relabels the title and the save button.
     */
    private void setEditUiMode() {
        tvTitle.setText(getString(R.string.txt_profile));
        btnSave.setText(getString(R.string.txt_save));
    }

    @Override
    protected void addListener() {
        ivBack.setOnClickListener(v -> onBackPressed());

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });


        // The year and age fields are linked: each picker writes its own field and recomputes the
        // other.
        tvYear.setOnClickListener(view -> {

            showAgePicker(true, "Select Year", tvYear, tvAge);
        });

        tvAge.setOnClickListener(view -> {

            showAgePicker(false, "Select Age", tvAge, tvYear);
        });

        tvGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<>();
                list.add("Male");
                list.add("Female");

                // Passes the current choice so the list can mark it. The pick comes back through
                // onOptionClick.
                showSingleSelectionPicker("Select Gender", SINGLE_SELECTION.GENDER, gender, list);
            }
        });


        tvDiabetesType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<>();
                list.add("None");
                list.add("Type 1");
                list.add("Type 2");

                showSingleSelectionPicker("Select Diabetes Type", SINGLE_SELECTION.DIABETES_TYPE, diabetesType, list);
            }
        });

    }

    /**
     * Starts the dashboard and leaves this screen in the back stack.
     */
    private void moveToNextScreen() {
        startActivity(PatientDashboardActivity.getIntent(this));
    }


    /**
     * Reads the values from the views, not from the fields; the locals shadow the gender and
     * diabetesType fields. Weight, city and diabetes year are not checked and may be empty.
     */
    private void checkData() {


        String patientIdString = tvPatientId.getText().toString().trim();
        String name = etName.getText().toString().trim();
        String gender = tvGender.getText().toString().trim();
        String weight = etWeight.getText().toString().trim();
        String city = etCity.getText().toString().trim();
        String diabetesYear = etDiabetesYear.getText().toString().trim();
        String diabetesType = tvDiabetesType.getText().toString().trim();

        // Steps to check all fields are valid or not.


        if (name.isEmpty()) {
            // Checks run in the order name, gender, diabetes type, and only the first failure is
            // shown. For gender and diabetes type, both empty text and "0" count as unset.
            showSnackbarMessage(conParent, getString(R.string.txt_please_enter_name));
        } else if (gender.isEmpty() || gender.equalsIgnoreCase("0")) {
            showSnackbarMessage(conParent, getString(R.string.txt_please_enter_gender));

        } else if (diabetesType.isEmpty() || diabetesType.equalsIgnoreCase("0")) {
            showSnackbarMessage(conParent, getString(R.string.txt_please_enter_diabetes_type));
        } else {

            // A fresh model is only built in create mode, when the patient id passed is null or
            // empty. In edit mode, patientModel comes from the loaded user, so a save before loading
            // finishes would hit a null model.
            if (patientId == null || patientId.isEmpty()) {
                patientModel = new PatientModel();
                patientModel.setId(null);
                // setDoe gets today's date only for a new patient, so an edited patient keeps its
                // loaded value.
                patientModel.setDoe(DateUtils.getTodaysDateInYYYYMMDD());
            }
            patientModel.setDoctorId(doctorServerId);
            patientModel.setName(name);
            patientModel.setGender(gender);
            patientModel.setWeight(weight);
            patientModel.setPatientId(patientIdString);
            patientModel.setCity(city);
            patientModel.setDateOfBirth(txtDOB);
            // Every save is marked unsynced. The view model swaps in a server copy marked synced
            // only after the server confirms.
            patientModel.setUploadStatus(GlobalVar.UNSYNC_VALUE);
            patientModel.setDiabetesType(diabetesType);
            patientModel.setDiabetesYear(diabetesYear);

            // checkUser chooses update or create by the view model's own patient id, not by
            // anything in this model.
            viewModel.checkUser(patientModel);
        }


    }

    @Override
    public void onWarningClicked() {

    }

    @Override
    public void onOkClicked() {
        if (patientModel != null) {
            viewModel.checkUser(patientModel);
        } else {
            checkData();
        }
    }

    /**
     * The code is the device number followed by the millis captured in getRef, so a device number
     * 07 and millis 123 give 07123.
     */
    private String getPatientCode() {
        String device = preferenceDoctorUtils.getDeviceNumber();
        return device + currentMillis;
    }

    /**
     * Opens a bottom dialog with a NumberPicker for either birth year (isYear) or age. edInput is
     * the field being picked and edOutput is the field recomputed from it.
     */
    private void showAgePicker(boolean isYear, String title, TextView edInput, TextView edOutput) {

        Dialog dialog = new Dialog(this, R.style.full_screen_dialog);

        int year = Calendar.getInstance().get(Calendar.YEAR);

        int minValue, maxValue, selectedValue;

        // An empty field defaults to year - AGE_30. The upper bound is then widened to year -
        // AGE_1, so later birth years can still be picked.
        if (isYear) {
            minValue = year - GlobalVar.AGE_YEAR.AGE_150;
            maxValue = year - GlobalVar.AGE_YEAR.AGE_30;

            if (edInput.getText().toString().trim().isEmpty()) {
                selectedValue = maxValue;
            } else {
                selectedValue = Integer.parseInt(edInput.getText().toString().trim());
            }

            maxValue = year - GlobalVar.AGE_YEAR.AGE_1;

        } else {
            // AGE_30 is the lower bound only long enough to set the empty-field default. The bound
            // then drops to AGE_1, with AGE_150 as the top.
            minValue = GlobalVar.AGE_YEAR.AGE_30;
            maxValue = GlobalVar.AGE_YEAR.AGE_150;

            if (edInput.getText().toString().trim().isEmpty()) {
                selectedValue = minValue;
            } else {
                selectedValue = Integer.parseInt(edInput.getText().toString().trim());
            }

            minValue = GlobalVar.AGE_YEAR.AGE_1;
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_age_picker);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        Window window = dialog.getWindow();
        // The window is needed to place the dialog, so a dialog without one stops here.
        if (window == null) {
            throw new AssertionError();
        }
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Bottom gravity, full width, wrapped height and a transparent background make the dialog
        // sit like a bottom sheet. setAttributes applies the gravity change.
        wlp.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);

        AppCompatButton okBtn = dialog.findViewById(R.id.btn_ok);
        AppCompatButton cancelBtn = dialog.findViewById(R.id.btn_cancel);
        TextView tvTitle = dialog.findViewById(R.id.tvTitleLabel);

        tvTitle.setText(title);

        NumberPicker np = dialog.findViewById(R.id.npAge);
        np.setMinValue(minValue);
        np.setMaxValue(maxValue);
        // Blocks focus on the picker's inner text field, so values are chosen by scrolling rather
        // than typing.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Wrapping is off, so scrolling stops at the ends of the range instead of jumping from max
        // to min.
        np.setWrapSelectorWheel(false);
        np.setValue(selectedValue);

        np.setOnValueChangedListener((numberPicker, oldValue, newValue) -> {

        });

        // Both branches use the same formula, because birth year and age each equal year minus the
        // other. Picking age 45 in year Y makes tvYear Y - 45.
        okBtn.setOnClickListener(view -> {
            String value = String.valueOf(np.getValue());
            edInput.setText(value);

            if (isYear) {
                edOutput.setText("" + (year - Integer.parseInt(value)));

            } else {
                edOutput.setText("" + (year - Integer.parseInt(value)));

            }
            // tvYear holds the birth year in both modes, so txtDOB becomes January 1 of that year,
            // for example (Y - 45)-01-01.
            txtDOB = tvYear.getText().toString().trim() + "-01-01";
            dialog.dismiss();
        });

        cancelBtn.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Uses the same bottom-dialog setup as the age picker and lists the options in a RecyclerView.
     * The adapter receives the dialog and this activity as its listener.
     */
    private void showSingleSelectionPicker(String title, String dialogType, String selectedValue, ArrayList<String> list) {

        Dialog dialog = new Dialog(this, R.style.full_screen_dialog);



        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_single_selection);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        Window window = dialog.getWindow();
        if (window == null) {
            throw new AssertionError();
        }
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);

        RecyclerView rvOptions = dialog.findViewById(R.id.rvOptions);
        AppCompatButton cancelBtn = dialog.findViewById(R.id.btn_cancel);
        TextView tvTitle = dialog.findViewById(R.id.tvTitleLabel);

        tvTitle.setText(title);

        SingleSelectionAdapter adapter = new SingleSelectionAdapter(this, list, dialogType, selectedValue, dialog, this);
        rvOptions.setLayoutManager(new LinearLayoutManager(this));
        rvOptions.setAdapter(adapter);

        cancelBtn.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }


    @Override
    public void onOptionClick(int position, String selectedValue, String type) {
        if (type.equalsIgnoreCase(SINGLE_SELECTION.GENDER)) {
            gender = selectedValue;
            tvGender.setText(gender);
        } else if (type.equalsIgnoreCase(SINGLE_SELECTION.DIABETES_TYPE)) {
            diabetesType = selectedValue;
            tvDiabetesType.setText(diabetesType);
        }
    }

    /**
     * Type tags passed to the adapter and matched again in onOptionClick.
     */
    private interface SINGLE_SELECTION {
        String GENDER = "gender";
        String DIABETES_TYPE = "diabetesType";
    }
}
