package com.lanvolia.android.smpv9;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows one survey's details and answer counts, all taken from the arguments Bundle.
 */
public class DetailSurveyFragment extends Fragment {

    // commonly used fields
    private String description, commencementDate, projectManager, client, jobNo, NAValue, avgTime;
    private Integer completed, refused, suspended, screenedOut, terminated;
    private int NAColour;

    // creates the fragment with the given arguments
    public static DetailSurveyFragment init (Bundle args) {
        // Arguments must be set before the fragment is attached, because onCreate reads them.
        DetailSurveyFragment fragment = new DetailSurveyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // onCreate is called BEFORE onCreateView, so use onCreate to initialise the data from the Bundle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get bundle (arguments from Activity)
        Bundle bundle = getArguments();

        description = bundle.getString("description");
        commencementDate = bundle.getString("commencementDate");
        projectManager = bundle.getString("projectManager");
        client = bundle.getString("client");
        jobNo = bundle.getString("jobNo");
        // getInt returns 0 for an absent key. A missing count is therefore shown as a gray "0",
        // not as NAValue, and unboxing the count later cannot throw.
        completed = bundle.getInt("completed");
        avgTime = bundle.getString("avgTime");
        refused = bundle.getInt("refused");
        screenedOut = bundle.getInt("screenedOut");
        suspended = bundle.getInt("suspended");
        terminated = bundle.getInt("terminated");
        // Both lookups need an attached activity, which onCreate provides.
        NAValue = getResources().getString(R.string.NAValue);
        NAColour = ContextCompat.getColor(getActivity(), R.color.NAColour);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View detailsFragmentView = inflater.inflate(R.layout.detailsurveyfragment, container, false);

        // set description if fetched
        TextView text = detailsFragmentView.findViewById(R.id.description);
        if (description != null) {
            text.setText(description);
        } else {
            // The gray colour is only ever set, never reset. A reused view would keep it.
            text.setTextColor(NAColour);
            text.setText(NAValue);
        }

        // set client if fetched
        text = detailsFragmentView.findViewById(R.id.client);
        if (client != null) {
            text.setText(client);
        } else {
            text.setTextColor(NAColour);
            text.setText(NAValue);
        }

        // set project manager if fetched
        text = detailsFragmentView.findViewById(R.id.projectManager);
        if (projectManager != null) {
            text.setText(projectManager);
        } else {
            text.setTextColor(NAColour);
            text.setText(NAValue);
        }

        // set commencement date if fetched
        text = detailsFragmentView.findViewById(R.id.commencementDate);
        if (commencementDate != null) {
            text.setText(commencementDate);
        } else {
            text.setTextColor(NAColour);
            text.setText(NAValue);
        }

        // set job number if fetched
        text = detailsFragmentView.findViewById(R.id.jobNo);
        if (jobNo != null) {
            text.setText(jobNo);
        } else {
            text.setTextColor(NAColour);
            text.setText(NAValue);
        }

        // set completed count
        text = detailsFragmentView.findViewById(R.id.completedVal);
        text.setText(completed + ""); // convert completed to string
        // if completed count is zero, show in gray
        if (completed == 0) {
            text.setTextColor(NAColour);
        }

        // set refused count
        text = detailsFragmentView.findViewById(R.id.refusedVal);
        text.setText(refused + "");
        // if refused count is zero, show in gray
        if (refused == 0) {
            text.setTextColor(NAColour);
        }

        text = detailsFragmentView.findViewById(R.id.averageTimeVal);
        // set averageTime if fetched
        if (avgTime != null) {
            text.setText(avgTime);
        } else {
            // if averageTime is missing, show in gray
            text.setTextColor(NAColour);
            text.setText(NAValue);
        }

        // set suspended count
        text = detailsFragmentView.findViewById(R.id.suspendedVal);
        text.setText(suspended + "");
        if (suspended == 0) {
            text.setTextColor(NAColour);
        }

        // set terminated count
        text = detailsFragmentView.findViewById(R.id.terminatedVal);
        text.setText(terminated + "");
        if (terminated == 0) {
            text.setTextColor(NAColour);
        }

        // set screenedOut count
        text = detailsFragmentView.findViewById(R.id.screenedOutVal);
        text.setText(screenedOut + "");
        if (screenedOut == 0) {
            text.setTextColor(NAColour);
        }

        return detailsFragmentView;
    }

    public void refreshStats (Bundle bundle) {
        // log completed count
        Log.d("b", bundle.getInt("completed") + " completed");
    }
}
