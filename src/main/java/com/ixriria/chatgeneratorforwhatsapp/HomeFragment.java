/*
 * Start screen whose only action, the next button, asks the host activity to show the fragment
 * tagged "EditUserFragmentTag". Each time its view is built it also hides the clean-chat item in
 * the host's options menu.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HomeFragment  extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before inflation; if the activity or its options menu is not available yet, the
        // item is left as it is.
        hideCleanChatItem();


        View result = inflater.inflate(R.layout.home_fragment,container,false);
        FloatingActionButton btnNext = (FloatingActionButton)result.findViewById(R.id.next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHostActivity().showFragment("EditUserFragmentTag");
            }
        });
        return result;
    }

    WhatsAppChatGeneratorActivity getHostActivity(){
        return (WhatsAppChatGeneratorActivity)getActivity();
    }

    public void hideCleanChatItem(){
        if(getHostActivity() != null && getHostActivity().getOptionsMenu() != null){
            getHostActivity().getOptionsMenu().findItem(R.id.cleanChat).setVisible(false);
        }
    }
}
