/*
 * Drives the step-by-step registration and QR code setup inside its own child container, swapping
 * in one child fragment per step and keeping shared state in an inner QrData. onCreateView loads a
 * list of server texts into textMap keyed by numeric id, and the show methods pick their message
 * from it by QR type. The texts must therefore be loaded before any screen is shown; logged-in
 * users then go to the QR list and others to the intro screen. Selecting or adding a code fills or
 * resets QrData, and saveQrCode posts it to a create or edit endpoint before showing the
 * completion screen. Tracker actions are forwarded as strings to the hosting activity's
 * RegistrationListener.
 */
package com.calvitia.andoind.scan_n_track.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calvitia.andoind.scan_n_track.network.JsonRequestTask;
import com.calvitia.andoind.scan_n_track.network.JsonResponseListener;
import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.ui.fragment.CodeCreationFragment;
import com.calvitia.andoind.scan_n_track.ui.fragment.CodeTypeFragment;
import com.calvitia.andoind.scan_n_track.ui.fragment.CreateAccountFragment;
import com.calvitia.andoind.scan_n_track.ui.fragment.MessagePreferenceFragment;
import com.calvitia.andoind.scan_n_track.ui.fragment.RegistrationCompletionFragment;
import com.calvitia.andoind.scan_n_track.ui.fragment.UserAcknowledgementFragment;
import com.calvitia.andoind.scan_n_track.ui.fragment.WelcomeFragment;
import com.calvitia.andoind.scan_n_track.util.ProgressOverlay;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;

public class RegistrationFragment extends BaseFragment {
    /**
     * Set in onAttach and cleared in onDetach; dispatchAction drops actions while it is null.
     */
    private RegistrationListener listener;
    private boolean loaded = false;

    /**
     * Kept after its first creation, so returning to the intro screen reuses the same
     * WelcomeFragment with its original text.
     */
    WelcomeFragment introFragment = null;
    CodeTypeFragment pendingFragment = null;

    ProgressOverlay loader;

    /**
     * Shared registration state that child screens reach through getQrData, which creates it
     * lazily. handleQrSelection and populateQrData read this field directly, so getQrData must
     * have run first.
     */
    QrData qrData;

    /**
     * Server texts by id; get returns null for an id the server did not send.
     */
    SparseArray<String> textMap;

    public static RegistrationFragment newInstance(){
        return new RegistrationFragment();
    }

    public RegistrationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recreated with the view, so the texts are fetched again each time the view is built.
        textMap = new SparseArray<>();
        View rootView = inflater.inflate(R.layout.fragment_registration, container, false);
        loader = new ProgressOverlay(getContext());
        loadTexts();
        return rootView;
    }

    public  void loadTexts(){
        loader.show();
        JsonRequestTask jsonRequestTask = new JsonRequestTask(null, new JsonResponseListener() {
            @Override
            public void onResponse(Boolean success, JSONObject data) throws JSONException {
                // The overlay closes on every reply, before the success and isAdded checks.
                loader.hide();
                JSONArray response;
                // A reply for a screen that has closed meanwhile is dropped.
                if (success.equals(Boolean.TRUE) && isAdded()) {
                    response = new JSONArray(data.getString("response"));
                    JSONObject item;
                    for(int i=0; i<response.length(); i++){
                        item = (JSONObject) response.get(i);
                        // Each array item supplies an integer ID and its TEXT.
                        textMap.put(item.getInt("ID"), item.getString("TEXT"));
                    }
                    Log.d("MESSAGE", textMap.toString());
                    if(UserPreferences.isLoggedIn(getContext())){
                        // The stored account key is copied into QrData before the QR list opens,
                        // so later saves send it.
                        getQrData().setAccountPk(UserPreferences.getAccountPk(getContext()));
                        showQrList();
                    }else {
                        showIntroScreen();
                    }
                }
            }
        });
        jsonRequestTask.execute("https://qr-service.example/json/get_text.php");

    }

    public void dispatchAction(String action){
        if(listener != null){
            listener.onTrackerAction(action);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegistrationListener) {
            listener = (RegistrationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void openTracker(){
        dispatchAction("TRACKER");
    }

    public void openTrackerLogin(){
        dispatchAction("TRACKER_LOGIN");
    }

    public void showIntroScreen(){
        String intro = "";

        if("business".equalsIgnoreCase("business"))
            intro=textMap.get(1);
        else if("business".equalsIgnoreCase("pet"))
            intro=textMap.get(14);

        if(introFragment == null)
            introFragment = WelcomeFragment.newInstance(intro);

        // Each step replaces the child in reg_container and is added to the back stack, so Back
        // returns to the previous step.
        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, introFragment).
                addToBackStack(null).commit();
    }

    public void showCreateAccountScreen(int qrType){
        getQrData().setQrType(qrType);

        CreateAccountFragment fragment = CreateAccountFragment.newInstance(qrType, textMap.get(3));

        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, fragment).
                addToBackStack(null).commit();
    }

    public void showQrSettings(){
        String heading="", subheading=null;
        // Type 1 uses texts 4 and 5 as heading and subheading; any other type uses text 10 with a
        // null subheading.
        if(getQrData().getQrType() == 1){
            heading = textMap.get(4);
            subheading = textMap.get(5);
        }else{
            heading = textMap.get(10);
        }
        CodeCreationFragment fragment = CodeCreationFragment.newInstance(heading, subheading);

        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, fragment).
                addToBackStack(null).commit();
    }

    public void showAckScreen(){
        String msg="";
        msg = getQrData().getQrType() == 1 ? textMap.get(6): textMap.get(11);

        UserAcknowledgementFragment fragment = UserAcknowledgementFragment.newInstance(msg);

        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, fragment).
                addToBackStack(null).commit();
    }

    public void showMessagePreferenceScreen(){
        String msg="";
        // Type 2 skips the message preference step and saves at once; type 1 gets text 7, and any
        // other type gets an empty message.
        if(getQrData().getQrType() == 2){
            saveQrCode();
        }else{
            Log.d("ACCTYPE", "Not sure what it is");
            msg = getQrData().getQrType() == 1 ? textMap.get(7): msg;

            MessagePreferenceFragment fragment = MessagePreferenceFragment.newInstance(msg);

            getChildFragmentManager().beginTransaction().replace(R.id.reg_container, fragment).
                    addToBackStack(null).commit();
        }
    }

    public void showCompletionScreen(){
        String msg="";
        msg = getQrData().getQrType() == 1 ? textMap.get(8): textMap.get(13);

        RegistrationCompletionFragment fragment = RegistrationCompletionFragment.newInstance(msg);

        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, fragment).
                addToBackStack(null).commit();
    }

    public void loadQrCode(String qrId){
        // Loads one code of the stored account by its master key. On success the reply is copied
        // into QrData and the settings screen opens; on failure only the overlay closes and the
        // current screen stays.
        loader.show();

        String apiUrl = "https://qr-service.example/json/get_qr_code.php?"
                +"PK_ACCOUNT="+UserPreferences.getAccountPk(getContext())
                +"&PK_QR_MASTER="+qrId;

        JsonRequestTask jsonRequestTask = new JsonRequestTask(null, new JsonResponseListener() {
            @Override
            public void onResponse(Boolean success, JSONObject data) throws JSONException {
                JSONObject response;
                loader.hide();
                if (success.equals(Boolean.TRUE)) {
                    response = new JSONObject(data.getString("response"));
                    populateQrData(response);
                    showQrSettings();
                }
            }
        });
        jsonRequestTask.execute(apiUrl);
    }

    public void showQrList(){
        QrListFragment fragment = QrListFragment.newInstance();

        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, fragment).
                addToBackStack(null).commit();
    }

    public void handleQrSelection(String qrId){
        // Id "0" comes from the Add New tile: the editable fields are cleared and qrMasterPk is
        // set to 0, so saveQrCode creates a new code instead of editing one. The QR type and
        // account key are kept.
        if("0".equalsIgnoreCase(qrId)){
            qrData.setTrackingCode(null);
            qrData.setPetType(null);
            qrData.setInputFields(null);
            qrData.setIncludeMobileNo(0);
            qrData.setIncludeAddress(0);
            qrData.setAckMsg("");
            qrData.setTextMsg("");
            qrData.setQrMasterPk(0);
            showQrSettings();
        }else{
            loadQrCode(qrId);
        }
    }

    private void populateQrData(JSONObject response){
        try {
            // The fields are set in order inside one try, so if a key is missing, the fields after
            // it keep their previous values.
            qrData.setQrType(response.getInt("QR_TYPE"));
            qrData.setIncludeMobileNo(response.getInt("INCLUDE_MOBILE_NO"));
            qrData.setIncludeAddress(response.getInt("INCLUDE_ADDRESS"));
            qrData.setTrackingCode(response.getString("TRACKING_CODE"));
            // PET_TYPE is read only for type 2; for other types the earlier pet type stays.
            if(qrData.getQrType() == 2)
                qrData.setPetType(response.getString("PET_TYPE"));
            qrData.setAckMsg(response.getString("ACK_MSG"));
            qrData.setTextMsg(response.getString("TEXT_MSG"));
            qrData.setQrMasterPk(response.getInt("PK_QR_MASTER"));
            qrData.setInputFields(response.getJSONArray("INPUT_FIELDS"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveQrCode(){
        loader.show();
        String apiUrl = "https://qr-service.example/json/create_qr_code.php";
        Map <String, Object> params=new HashMap<>();

        // A positive master key selects the edit endpoint and sends that key. For example, a code
        // loaded with PK_QR_MASTER 42 is edited, while one reset to 0 through Add New is created.
        if(getQrData().getQrMasterPk() > 0){
            apiUrl = "https://qr-service.example/json/edit_qr_code.php";
            params.put("PK_QR_MASTER", getQrData().getQrMasterPk());
        }

        params.put("PK_ACCOUNT", qrData.getAccountPk());
        params.put("PK_USER", qrData.getUserPk());
        params.put("QR_TYPE", qrData.getQrType());
        params.put("TRACKING_CODE", qrData.getTrackingCode());
        params.put("PET_TYPE", qrData.getPetType());
        params.put("INPUT_FIELDS", qrData.getInputFields());
        params.put("ACK_MSG", qrData.getAckMsg());

        // Only type 1 sends its text message and include flags; other types send empty strings for
        // these three keys.
        if(qrData.getQrType() == 1){
            params.put("TEXT_MSG", qrData.getTextMsg());
            params.put("INCLUDE_MOBILE_NO", qrData.getIncludeMobileNo());
            params.put("INCLUDE_ADDRESS", qrData.getIncludeAddress());
        }else{
            params.put("TEXT_MSG", "");
            params.put("INCLUDE_MOBILE_NO", "");
            params.put("INCLUDE_ADDRESS", "");
        }

        JsonRequestTask jsonRequestTask = new JsonRequestTask(params, new JsonResponseListener() {
            @Override
            public void onResponse(Boolean success, JSONObject data) throws JSONException {
                JSONObject response;
                loader.hide();
                if (success) {
                    response = new JSONObject(data.getString("response"));
                    // The returned key is stored in preferences and in QrData, so a later save
                    // from this state goes to the edit endpoint.
                    UserPreferences.putInt(getContext(), "user.account.qr.id", response.getInt("PK_QR_MASTER"));
                    getQrData().setQrMasterPk(response.getInt("PK_QR_MASTER"));
                    getQrData().setQrImageUrl(response.getString("QR_IMAGE_URL"));
                    showCompletionScreen();
                }else{
                    Toast.makeText(getContext(), "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
                }
            }
        });
        jsonRequestTask.execute(apiUrl);
    }

    public QrData getQrData(){
        // Created on first use; every later call returns the same instance.
        if(qrData == null)
            qrData = new QrData();
        return qrData;
    }

    public interface RegistrationListener {
        void onTrackerAction(String action);
    }

    /**
     * Non-static inner class, so each instance belongs to the enclosing fragment; it holds
     * everything the create and edit requests send.
     */
    public class QrData {
        public int accountPk;
        public int userPk;
        public int qrType;
        public String trackingCode="";
        public String petType;
        /**
         * Kept as the JSON array read in populateQrData and placed as is into the save parameters.
         */
        public JSONArray inputFields;
        public String ackMsg="";
        public String textMsg="";
        /**
         * The include flags are ints as received in populateQrData.
         */
        public int includeMobileNo;
        public int includeAddress;
        /**
         * Zero for a code not yet saved; saveQrCode treats a positive value as an existing code to
         * edit.
         */
        public int qrMasterPk;
        public String qrImageUrl="";

        public int getAccountPk() {
            return accountPk;
        }

        public void setAccountPk(int accountPk) {
            this.accountPk = accountPk;
        }

        public int getUserPk() {
            return userPk;
        }

        public void setUserPk(int userPk) {
            this.userPk = userPk;
        }

        public int getQrType() {
            return qrType;
        }

        public void setQrType(int qrType) {
            this.qrType = qrType;
        }

        public String getTrackingCode() {
            return trackingCode;
        }

        public void setTrackingCode(String trackingCode) {
            this.trackingCode = trackingCode;
        }

        public JSONArray getInputFields() {
            return inputFields;
        }

        public void setInputFields(JSONArray inputFields) {
            this.inputFields = inputFields;
        }

        public String getAckMsg() {
            return ackMsg;
        }

        public void setAckMsg(String ackMsg) {
            this.ackMsg = ackMsg;
        }

        public String getTextMsg() {
            return textMsg;
        }

        public void setTextMsg(String textMsg) {
            this.textMsg = textMsg;
        }

        public int getIncludeMobileNo() {
            return includeMobileNo;
        }

        public void setIncludeMobileNo(int includeMobileNo) {
            this.includeMobileNo = includeMobileNo;
        }

        public int getIncludeAddress() {
            return includeAddress;
        }

        public void setIncludeAddress(int includeAddress) {
            this.includeAddress = includeAddress;
        }

        public int getQrMasterPk() {
            return qrMasterPk;
        }

        public void setQrMasterPk(int qrMasterPk) {
            this.qrMasterPk = qrMasterPk;
        }

        public String getPetType() {
            return petType;
        }

        public void setPetType(String petType) {
            this.petType = petType;
        }

        public String getQrImageUrl() {
            return qrImageUrl;
        }

        public void setQrImageUrl(String qrImageUrl) {
            this.qrImageUrl = qrImageUrl;
        }
    }
}
