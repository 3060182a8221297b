/*
 * Hosts two agenda child fragments in one container and switches between them with two toggle
 * buttons. initViews builds both children from the host activity's intent extras, picks the first
 * one from the "view_agenda_flag" extra and shows it without a back stack entry. Each later button
 * click marks the pressed button selected and clears the other. It then replaces the child through
 * showFragment, which records each switch on the back stack.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.sollerix.android.attendee.R;

public class AgendaParentFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the host activity's intent extras, not this fragment's arguments. The same bundle is
     * passed to both child fragments.
     */
    Bundle args;
    protected Fragment agendaFragment;
    protected Fragment myAgendaFragment;
    private Button agendaButton;
    private Button myAgendaButton;
    private boolean viewAgendaFlag;

    public static AgendaParentFragment newInstance(Bundle bundle) {
        AgendaParentFragment fragment = new AgendaParentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_agenda_parent;
    }


    @Override
    protected void initViews(View rootView) {

        agendaButton = (Button) rootView.findViewById(R.id.btn_agenda);
        myAgendaButton = (Button) rootView.findViewById(R.id.btn_my_agenda);

        // The host activity must be started with extras, because both children and the flag read
        // from this bundle.
        args = activity.getIntent().getExtras();
        agendaFragment = AgendaContainerFragment.newInstance(args);
        myAgendaFragment = MyAgendaFragment.newInstance(args);

        // A missing flag reads as false, which opens the personal agenda.
        viewAgendaFlag = args.getBoolean("view_agenda_flag");

        if (viewAgendaFlag) {
            agendaButton.setSelected(true);
            myAgendaButton.setSelected(false);

            // The first child is committed without addToBackStack, so Back does not remove it.
            android.support.v4.app.FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container_agenda, agendaFragment);
            fragmentTransaction.commit();
        } else {
            myAgendaButton.setSelected(true);
            agendaButton.setSelected(false);

            android.support.v4.app.FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container_agenda, myAgendaFragment);
            fragmentTransaction.commit();
        }
        agendaButton.setOnClickListener(this);
        myAgendaButton.setOnClickListener(this);
    }

    private void showFragment(Fragment targetFragment) {
        android.support.v4.app.FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container_agenda, targetFragment);
        // Each switch is pushed with no name, so Back returns to the child shown before it.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected void setupData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agenda:
                // The selected-state check stops a second click on the current tab from pushing a
                // duplicate back stack entry.
                if (!agendaButton.isSelected()) {
                    agendaButton.setSelected(true);
                    myAgendaButton.setSelected(false);
                    showFragment(agendaFragment);
                }
                break;
            case R.id.btn_my_agenda:
                if (!myAgendaButton.isSelected()) {
                    agendaButton.setSelected(false);
                    myAgendaButton.setSelected(true);
                    showFragment(myAgendaFragment);
                }
                break;

        }
    }
}
