/*
 * Lists the QR codes of the stored account in a grid and reports a tapped code to its parent
 * RegistrationFragment. onCreateView starts loadQrCodes, whose reply sets the parent's QR type,
 * shows the title and turns each QR_CODES entry into a QRData holding its id and name. It then
 * appends an Add New item with id 0 and attaches a QrCodeAdapter. The fragment must be a child of
 * RegistrationFragment, because both onQrSelected and the reply cast getParentFragment to that
 * type.
 */
package com.calvitia.andoind.scan_n_track.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calvitia.andoind.scan_n_track.network.JsonRequestTask;
import com.calvitia.andoind.scan_n_track.network.JsonResponseListener;
import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.db.QRData;
import com.calvitia.andoind.scan_n_track.ui.fragment.QrCodeAdapter;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;

public class QrListFragment extends BaseFragment {

    GridView qrGrid;
    private List<QRData> qrItems;
    private TextView titleView;

    public static QrListFragment newInstance(){
        return new QrListFragment();
    }

    public QrListFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_qrlist, container, false);

        // The request starts before the grid, title and item list are assigned below; the reply
        // handler uses all three, so they must be set by the time it runs.
        loadQrCodes();
        qrGrid = rootView.findViewById(R.id.gridView);
        titleView = rootView.findViewById(R.id.title_view);
        qrItems = new ArrayList<>();
        return rootView;
    }

    /**
     * Passes the id unchanged; handleQrSelection treats "0" as a new code and any other id as one
     * to load.
     */
    public void onQrSelected(String qrId){
        RegistrationFragment regFragment = (RegistrationFragment) getParentFragment();
        regFragment.handleQrSelection(qrId);
    }

    private void loadQrCodes(){
        // The stored account key is sent as the id query parameter.
        String apiUrl = "https://qr-service.example/json/list_qr_codes.php?id="+UserPreferences.getAccountPk(getContext());
        Log.d("API", apiUrl);
        JsonRequestTask jsonRequestTask = new JsonRequestTask(null, new JsonResponseListener() {
            @Override
            public void onResponse(Boolean success, JSONObject data) throws JSONException {
                JSONObject response;
                if (success.equals(Boolean.TRUE)) {
                    response = new JSONObject(data.getString("response"));
                    RegistrationFragment registrationFragment = (RegistrationFragment) getParentFragment();
                    // The QR type comes from the list reply and goes into the parent's shared
                    // QrData, which later screens read.
                    registrationFragment.getQrData().setQrType(response.getInt("QR_TYPE"));
                    titleView.setText(response.getString("TITLE"));

                    QRData qrItem;

                    JSONArray qrArray = response.getJSONArray("QR_CODES");
                    JSONObject item;
                    for(int i=0; i < qrArray.length(); i++){
                        item = (JSONObject) qrArray.get(i);
                        qrItem = new QRData();
                        qrItem.setQrId(item.getString("PK_QR_MASTER"));
                        qrItem.setSntId(item.getString("NAME"));
                        qrItems.add(qrItem);
                    }

                    // Appended last so the Add New tile follows all listed codes; its id 0 is what
                    // handleQrSelection treats as a new code.
                    qrItem = new QRData();
                    qrItem.setQrId("0");
                    qrItem.setSntId("Add New");
                    qrItems.add(qrItem);

                    qrGrid.setAdapter(new QrCodeAdapter(getContext(), qrItems, QrListFragment.this));
                }
            }
        });
        jsonRequestTask.execute(apiUrl);
    }
}
