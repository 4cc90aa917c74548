/*
 * Shows a fixed list of frequently asked questions in a RecyclerView, with each answer hidden
 * until its question is tapped. getRef builds the list in code through addFaqs and passes that
 * same list object to FaqAdapter. The adapter looks for FAQ_INSTRUCTION_LINK inside the answers
 * and makes it clickable. No view model is used, and the back icon returns through onBackPressed.
 */
package com.ralrizo.vibrasenset.ui.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.base.BaseActivity;
import com.ralrizo.vibrasenset.model.FaqModel;

import java.util.ArrayList;
import java.util.List;

public class FaqActivity extends BaseActivity {


    private AppCompatImageButton ivBack;
    private FaqAdapter adapter;
    private List<FaqModel> list;
    private RecyclerView recyclerView;
    /**
     * The adapter matches answers against this exact string, so an answer must contain it
     * unchanged for the link to become clickable. Because the field is public and not final,
     * reassigning it after the answers are built breaks that match.
     */
    public static String FAQ_INSTRUCTION_LINK = "https://devices.example/connect/";

    public static Intent getIntent(Context context) {
        return new Intent(context, FaqActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_faq;
    }

    @Override
    protected void getRef() {
        ivBack = findViewById(R.id.ivBack);
        // The list is filled before the adapter is created, so the first layout shows every entry
        // without any notify call.
        list = new ArrayList<>();
        addFaqs();
        recyclerView = findViewById(R.id.rvFaq);
        adapter = new FaqAdapter(this,list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setUpViewModelAndObserver() {

    }

    @Override
    protected void addListener() {
        // The back icon behaves the same way as the system back action.
        ivBack.setOnClickListener(v->onBackPressed());
    }


    @Override
    public void onWarningClicked() {

    }

    private void addFaqs() {
        list.add((new FaqModel("Irrespective of whatever I try the device isn’t getting switched on? What do I do?", "This issue occurs when the device isn’t fully charged. Even when completely charged if the device doesn’t switch on.Please Contact the customer Care", false)));
        // The link comes after two line breaks and is followed by one. The adapter's bold, blue
        // and clickable spans run from the link to the end of the answer, so they also cover that
        // trailing newline.
        list.add((new FaqModel("Now, that I have installed the application. How do I proceed to the next step?", "There is a link given below. Click on the link and follow the instructions "+"\n\n"+FAQ_INSTRUCTION_LINK+"\n", false)));
        list.add((new FaqModel("I am facing issues connecting to the device", "Make sure that to check the location and Bluetooth option is enabled", false)));
        list.add((new FaqModel("It’s almost been more than 3 hours that I have plugged in the device for charging but the device hasn’t changed yet? What do I do?", "The minimum time that the device will consume to be completely charged is at least five hours", false)));
        list.add((new FaqModel("Would it be a harm to use the device while it’s charging?", "The device is designed to keep the patient’s safety in mind, in order to protect them from electrical shocks it is strictly advised that the device must not be used while it is charging", false)));

    }


}
