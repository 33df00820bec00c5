/*
 * Shows one camera notification: its title, its message, an optional progress bar or spinner,
 * response buttons, and up to eight menu-node buttons hosted as child fragments. When the fragment
 * is shown, onHiddenChanged copies notif.id into notifID and runs setup. After that, update
 * re-runs setup only while the cache still carries that id. A tapped response button sends an
 * rcp_notification_response message with notifID and the button's numeric tag. If the notification
 * has a timeout and no responses, it closes itself after the delay and sends
 * rcp_notification_timeout. Hiding the fragment cancels the pending timer and clears the
 * notification buttons through camUI.
 */
package com.belvalix.redcontrol.fragments;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.caches.menuNode;
import com.belvalix.redcontrol.caches.notifCache;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.updateInterface;

import java.util.ArrayList;
import org.json.JSONObject;

public class notifFragment extends Fragment implements updateInterface
{
    /**
     * Reset to 0 whenever the fragment is hidden.
     */
    public Long unik=0L;
    private ViewGroup mRootView;
    float showXbu=3.5f;
    float cellsize=0;
    Handler refreshT = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one pending timeout, because setup and onHiddenChanged clear it before
     * anything new is posted.
     */
    Handler timeoutTimer = new Handler(Looper.getMainLooper());
    /**
     * Id captured when the fragment becomes visible; update checks against it, and both the
     * response and the timeout messages carry it.
     */
    String notifID="";

    /**
     * Source data for setup; its id, texts, progress fields, responses and menu nodes are read on
     * every setup.
     */
    public notifCache notif=new notifCache();
    public notifCache origNotif=new notifCache();

    private Button but0,but1,but2,but3,closeFullViewButton,singleButton;
    boolean buttonClicked=false;
    private ImageView notifImage,notif_inde_progress;
    private TextView notifTitle,notifMessage;
    private ConstraintLayout notif_NodesView,nodesTop,nodesBottom;
    private ProgressBar notif_progress;
    /**
     * Base colour for the title; hue-shifted variants of it colour the first buttons and the
     * progress bar.
     */
    public int  colbase= fool.cx.orange;
    /**
     * bList holds the four multi-response slots indexed by listItem.num; allButs also holds the
     * single and close buttons, which get the same touch handling and font.
     */
    Button[] allButs,bList;
    private Rect rect;
    /**
     * Last preset applied by setCons; it starts empty, so the first call with any preset applies
     * it.
     */
    String lastConsTarget="";

    /********************* --- onCreateView --- **********************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must define the same view ids, since every lookup below is shared.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_notif_land, container, false);
        }
        else
        {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_notif, container, false);
        }

        // buttons
        but0=mRootView.findViewById(R.id.notif_b0);
        but1=mRootView.findViewById(R.id.notif_b1);
        but2=mRootView.findViewById(R.id.notif_b2);
        but3=mRootView.findViewById(R.id.notif_b3);
        singleButton=mRootView.findViewById(R.id.notif_single);
        closeFullViewButton=mRootView.findViewById(R.id.closeFullViewButton); // full extra

        bList=new Button[]{but0,but1,but2,but3};
        allButs=new Button[]{but0,but1,but2,but3,singleButton,closeFullViewButton};

         notifImage=mRootView.findViewById(R.id.notifImage);
         notifTitle=mRootView.findViewById(R.id.notifTitle);
         notifMessage=mRootView.findViewById(R.id.notifMessage);
         notif_NodesView=mRootView.findViewById(R.id.notif_NodesView);
         notif_inde_progress=mRootView.findViewById(R.id.notif_inde_progress);
         notif_progress=mRootView.findViewById(R.id.notif_progress);
         nodesTop=mRootView.findViewById(R.id.nodesTop);
         nodesBottom=mRootView.findViewById(R.id.nodesBottom);


        notif_inde_progress.setVisibility(View.INVISIBLE);
        notifImage.setVisibility(View.INVISIBLE);
        notif_NodesView.setVisibility(View.GONE);

        // Child fragments left from an earlier view are removed first, so the shared button
        // fragments can be added to the new slots.
        for(Fragment a:getChildFragmentManager().getFragments()){
            getChildFragmentManager().beginTransaction().remove(a).commitNowAllowingStateLoss();
        }

        // attach the node button fragments 100..107 to their slots
        try
        {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Slot i-100 receives map entry i, e.g. fool.multibMap entry 103 goes into R.id.b_103;
            // keys 100..107 must exist, or the catch drops the whole transaction.
            Integer[] tabtok =new Integer[]{R.id.b_100,R.id.b_101,R.id.b_102,R.id.b_103,R.id.b_104,R.id.b_105,R.id.b_106,R.id.b_107};

            for (int i=100;i<108;i++){
                fool.multibMap.get(i).onDetach();
                ft.add(mRootView.findViewById(tabtok[i-100]).getId(),fool.multibMap.get(i));
            }

            ft.commitNowAllowingStateLoss();
        }catch (Exception g){}


        // buttonTouchSetup
        for(Button but:allButs){
            buttonTouchSetup(but);
            fool.setFont(but);
            // Every button starts hidden; setup reveals only the ones the notification uses.
            but.setVisibility(View.INVISIBLE); // notif buttons
        }

        notifTitle.setTypeface(fool.fbold);
        notifMessage.setTypeface(fool.fbold);

        return mRootView;
    }


    public void update()
    {
        // A cache that switched to another id while shown is only logged, not displayed.
        if (notifID.equals(notif.id)) {setup();}else{ fool.l("wrong notif ??? " + notifID + "   " + notif.id); }
    }


    private void setup()
    {
        // The close button is hidden before the empty-id check, so an empty notification leaves it
        // hidden and skips all later steps.
        closeFullViewButton.setVisibility(View.INVISIBLE); // full extra
        if (notif.id.equals("")){return;}

        // per and max are hue shifts of colbase by factors 1.02 and 1.04.
        int per = fool.hueColor(colbase,1.02f);
        int max = fool.hueColor(colbase,1.04f);
        notifTitle.setTextColor(colbase);
        // The first response button and the single button take per, while layer 1 of the progress
        // bar drawable is tinted with max using SRC_IN.
        but0.setTextColor(per);
        singleButton.setTextColor(per);
        ((LayerDrawable)notif_progress.getProgressDrawable()).getDrawable(1).
                setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(max, BlendModeCompat.SRC_IN));

        // tinted progress icon
        Drawable foolc= ContextCompat.getDrawable(fool.context, R.drawable.foolprogress);
        // The spinner image is multiplied by colbase with its luminosity scaled by 2.0.
        foolc.setColorFilter( fool.luminosityColor(colbase,2.00f), PorterDuff.Mode.MULTIPLY);
        notif_inde_progress.setImageDrawable(foolc);


        // action 2 : close
        if(notif.action==2){closeMe("action is 2");return;}

        notifTitle.setText(notif.title.toUpperCase());

        // two sentences go on two lines
        String tmp=notif.messageDec();
        // Exactly two sentences are split onto two lines, e.g. "Busy. Wait" becomes "Busy.\nWait";
        // three or more parts are left on one line.
        if (tmp.contains(". ")){
            String[] stmp=tmp.split("\\. ");
            if(stmp.length==2){ tmp=stmp[0]+".\n"+stmp[1];}
        }

        // Decoration runs after the line split and before uppercasing.
        tmp=fool.decorated(tmp);

        notifMessage.setText(tmp.toUpperCase());


        // Any running spinner animation is stopped first; only case 2 restarts it, and unknown
        // types fall through to case 0 and hide both indicators.
        fool.hideProgress(notif_inde_progress);
        switch (notif.progress_type) {
            default:
            case 0: // none
                notif_progress.setVisibility(View.INVISIBLE);
                notif_inde_progress.setVisibility(View.INVISIBLE);
                break;

            case 1: // bar
                notif_progress.setVisibility(View.VISIBLE);
                notif_inde_progress.setVisibility(View.INVISIBLE);
                notif_progress.setProgress(notif.progress_percent);
                break;

            case 2:// indeterminant
                notif_progress.setVisibility(View.INVISIBLE);
                notif_inde_progress.setVisibility(View.VISIBLE);
                fool.showProgress(notif_inde_progress);
                break;
        }

        timeoutTimer.removeCallbacksAndMessages(null);
        // Timeout is in seconds, e.g. 5 posts a 5000 ms delay; the timer and the visible close
        // button are used only when there are no responses.
        if (notif.timeout>0){
            if(notif.response_list.size()==0){// timeout button if no buttons
                closeFullViewButton.setVisibility(View.VISIBLE);

                // Any earlier pending timeout is cleared above before a new one is armed,
                // so each showing has at most one timer.
                timeoutTimer.postDelayed(new Runnable(){
                    public void run() {
                        closeMe("timeout timer");
                        // Runs after the close, still reporting the id captured when the fragment
                        // was shown.
                        fool.camUI.connectedCam.sendJS(fool.jsonTypeParRCP("rcp_notification_timeout",notifID));
                    }
                }, notif.timeout *1000);
            }
        }


        // All response slots are hidden before the current list is shown, so slots from a previous
        // notification do not linger.
        for(Button but:bList){but.setVisibility(View.INVISIBLE);} // hide buttons,show set text vis
        singleButton.setVisibility(View.INVISIBLE);

        for(listItem item:notif.response_list) {
            String ntxt=item.str.toUpperCase();

            // A single response always uses singleButton whatever its num; with several responses,
            // each num must be 0..3 to index bList.
            if (notif.response_list.size()==1){
                singleButton.setText(ntxt);
                singleButton.setVisibility(View.VISIBLE);
            }else{
                bList[item.num].setText(ntxt);
                bList[item.num].setVisibility(View.VISIBLE);
            }

        }

        // Old notification buttons are cleared before the node buttons are forged again.
        fool.camUI.cleanNotifB();

        // menu nodes
        if (notif.menuNodes.size()>0) {

            for (int i=0; i<notif.menuNodes.size();i++){
                menuNode nobj=notif.menuNodes.get(i);
                // Nodes with an id get a full data request from the connected camera.
                if (!nobj.id.equals("")){
                    fool.camUI.connectedCam.getFull(nobj.id);
                }

                // Node types 5 and 11 give "NOT_RCP_" plus id; all others give "NOT_MX_" plus
                // node_id.
                String bact="NOT_";
                    if (nobj.node_type== 5 ||nobj.node_type== 11){ bact+="RCP_"+nobj.id;
                    }else{ bact+="MX_"+nobj.node_id ; }

                int bnum=i;
                // With one or two nodes the buttons shift one slot right, e.g. nodes 0 and 1
                // become 101 and 102; with three or more they start at 100.
                if (notif.menuNodes.size()<3){ bnum++; }
                fool.camUI.forgeButton(bnum+100,new String[]{bact},new Integer[]{20},true,"DIRECT_MENU");
            }

            fool.camUI.refreshButtons("notifNodes");

            // More than four nodes also shows the bottom row and switches to the 40:22 ratio; up
            // to four uses 40:11.
            if (notif.menuNodes.size()>4){
                nodesBottom.setVisibility(View.VISIBLE);
                setCons(notif_NodesView,"show8");
            }else{
                nodesBottom.setVisibility(View.GONE);
                setCons(notif_NodesView,"show4");
            }

            notif_NodesView.setVisibility(View.VISIBLE);
        }else{
            // Without nodes the strip collapses to a 150:1 ratio and becomes invisible.
            setCons(notif_NodesView,"hide");
            notif_NodesView.setVisibility(View.INVISIBLE);
        }
    }


    // simplified json updated paramscache hader buttons/status-threads update
    @Override
    public String updatedParams(ArrayList<String> tona) {
        // Only logs; nothing in the view depends on the returned value.
        fool.l("UPDATED NOTIF ...");
        return null;
    }


    public void hideMessage(boolean b){
        // Alpha 0.1 dims the text but keeps its space in the layout.
        notifMessage.setAlpha(b ? 0.1f : 1);
    }

    public void closeMe(String txt) {
        // Hides itself through the activity, using this fragment's tag.
        fool.baseActivity.hideFragment(this.getTag());
    }

   /**
    * Pressing dims the button to 0.7 and records its bounds in parent coordinates; moving outside
    * restores alpha, and releasing inside animates and fires buttonAction.
    */
   private void buttonTouchSetup(Button but){
        but.setOnTouchListener(new View.OnTouchListener(){
            //for buttons
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        rect = new Rect(v.getLeft(),v.getTop(), v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Event x and y are relative to the view, so adding its left and top puts
                        // them in the same coordinates as rect.
                        if(!rect.contains(v.getLeft() + (int)event.getX(),v.getTop() + (int)event.getY())) {
                            v.setAlpha(1f);

                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(!rect.contains(v.getLeft() + (int)event.getX(),v.getTop() + (int)event.getY())){
                            v.setAlpha(1f);return true;
                        }else{
                            v.startAnimation(AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2));
                            v.setAlpha(1f);
                            buttonAction(but);
                            fool.tick();
                            return true;
                        }
                }
                // Moves inside the bounds and any other action, such as cancel, are not consumed.
                return false;
            }
        });
   
   }


    private void buttonAction( Button but) {
       fool.tick();

        // The close button only closes; every other button sends its tag, parsed to an int, as the
        // response number, so each needs a numeric tag.
        if (but.equals(closeFullViewButton)){
            closeMe("FULL BUTTON");
        }else{
            buttonClicked=true;
            Object[] de={"type", "rcp_notification_response", "id", notifID,"response",fool.intfromStr( but.getTag().toString())};
            JSONObject jreq=fool.jsonMake( de);
            fool.camUI.connectedCam.sendJS(jreq);
        }
   }


    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            // The id is captured before setup, so later update calls compare against this showing.
            notifID=notif.id;
            timeoutTimer.removeCallbacksAndMessages(null);
            setup();
        }else{
            // Cancelling the timer here keeps a hidden notification from timing out and reporting
            // afterwards.
            unik=0L;
            fool.camUI.cleanNotifB();
            timeoutTimer.removeCallbacksAndMessages(null);
        }
    }



    //simple setConstraint change method for editing

    private void setCons(ConstraintLayout cl,String setTo){
        // A repeated preset is skipped, so no extra layout pass is requested; an unknown name is
        // recorded but changes no ratio.
        if(!lastConsTarget.equals(setTo)){
            lastConsTarget=setTo;
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cl.getLayoutParams();
            switch(setTo){
                case "hide":
                    params.dimensionRatio = "150:1";
                    break;

                case "show4":
                    params.dimensionRatio = "40:11";
                    break;

                case "show8":
                    params.dimensionRatio = "40:22";
                    break;
            }

            cl.requestLayout();
        }
    }

}
