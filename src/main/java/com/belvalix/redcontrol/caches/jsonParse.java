/*
 * Turns JSON text messages from the camera into updates on the shared camera object held in cam.
 * readJson is the entry point. It marks the camera ready on the first message that mentions "ISO"
 * and rcp_cur_int. It builds the enum dictionary from rcp_cur_types messages on the calling thread
 * and hands every other message to parseMsg on fool.executor. parseMsg dispatches on the "type"
 * field to handlers that fill parameter, histogram, audio, notification, menu, clip, focus-box and
 * gyro state, then schedule UI refreshes through cam.updateDelayed, cam.updateMenuNotif or posts
 * on fool.mainLoop. reflect is the shared helper that copies a JSON value into the object field
 * whose name matches the key.
 */
package com.belvalix.redcontrol.caches;

import android.graphics.Point;
import android.graphics.Rect;

import com.belvalix.redcontrol.mains.camera;
import com.belvalix.redcontrol.tools.fool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class jsonParse {

    public boolean loaded = false;
    /**
     * Camera whose caches and flags every handler reads and writes; it must be assigned before the
     * first readJson call, or the first dereference throws.
     */
    public camera cam;

    /**
     * receiveStr must be non-null, since equals is called on it at once; an empty object "{}" is
     * dropped before any other check.
     */
    public void readJson(final String receiveStr){
        if(receiveStr.equals("{}")){
            return;
        }
        // The readiness test is a plain substring search on the raw text, not a parse, and runs
        // only until isReady is set; camDidConnect is called on the caller's thread before the
        // flag flips.
        if(!cam.isReady) {
            if(receiveStr.contains("\"ISO\"") &&  receiveStr.contains("rcp_cur_int")) {
                cam.camUI.camDidConnect(cam);
                cam.isReady = true;
            }
        }

        // Enum type tables are parsed here on the calling thread, while every other message is
        // parsed later by an executor task, so a later message of another type can finish before
        // an earlier one.
        if(!receiveStr.contains("\"rcp_cur_types\"")) {
            Runnable readJsonRunnable = new Runnable() {
                @Override
                public void run() {
                    parseMsg(receiveStr);
                }
            };
            fool.executor.execute(readJsonRunnable);
        }else{

            // The dictionary is emptied before parsing, so a JSON error partway through leaves
            // only the enums stored before the failure.
            cam.enumDict.clear();

            try {
                JSONObject rootObj = new JSONObject(receiveStr);
                Iterator<String> itrt = rootObj.keys();
                String curKey;
                while(itrt.hasNext()){
                    curKey = itrt.next();
                    // Each top-level key other than "type" names an enum whose value is an object
                    // mapping entry names to integer values; a non-object value throws and ends
                    // the whole parse.
                    if(!curKey.equals("type")){

                        ArrayList<listItem> readList = new ArrayList<>(); //array list
                        JSONObject enumKeys = rootObj.getJSONObject(curKey);  //dict list

                        Iterator<String> enumIterator = enumKeys.keys();
                        String enumName;
                        int enumVal;

                        while(enumIterator.hasNext()){
                            enumName = enumIterator.next();
                            // Entries ending in _COUNT are left out of the list.
                            if(!enumName.endsWith("_COUNT")) {
                                listItem enumItem = new listItem();
                                enumVal = enumKeys.getInt(enumName);
                                enumItem.num = enumVal;
                                enumItem.str = enumName;
                                readList.add(enumItem);
                            }
                        }

                        // two-entry enable/disable enums are skipped
                        if(readList.size()==2){
                            // Worked case: {"X_DISABLE":0,"X_ENABLE":1} counts 2 and is skipped,
                            // while {"X_ENABLE":1,"X_OFF":0} counts only 1 and is kept; the test
                            // applies only to lists of exactly two entries.
                            Integer numDisEn = 0;
                            for(listItem item: readList){
                                if(item.str.contains("_DISABLE")){
                                    numDisEn+=1;
                                }
                                if(item.str.contains("_ENABLE")){
                                    numDisEn+=1;
                                }
                            }
                            if(numDisEn > 1){
                                continue;
                            }
                        }


                        // put replaces any list already stored under this enum name.
                        cam.enumDict.put(curKey,readList);

                    }
                }
            } catch (JSONException e) {
                fool.l("JSONARRAY CURRENT TYPE ERROR          " + e.getMessage() + "             "+ receiveStr);
            }


        }
    }

    /**
     * Runs on an executor thread. A missing "type" or any exception thrown by a branch is caught
     * at the bottom and logged, so one bad message does not stop later ones.
     */
    private void parseMsg(final String receiveStr) {



        try {
            JSONObject json = new JSONObject(receiveStr);

            String msgType = json.getString("type");

            // Types found in cam.reg are treated as parameter messages that update the parameter
            // cache named by "id"; messages without an id are ignored.
            if (cam.reg.contains(msgType)) {// parsing registered values
                boolean hasID = json.has("id");
                if (!hasID) {
                    return;
                }
                final String id = json.getString("id");

                // parseParamDict raises these flags as a side channel, so they must be cleared
                // before each parse. Parallel executor tasks share them, so each task holds the
                // camera while it clears, parses and reads them.
                final paramCache curCache;
                final boolean updatedList;
                final boolean updatedParam;
                synchronized (cam) {
                    cam.updatedList = false;
                    cam.updatedParam = false;

                    // The cache is looked up or created by id inside the lock, so concurrent tasks
                    // for the same id share one object.
                    curCache = cam.findCreateParamCache(id);

                    // The edit flags are set before parsing, and they are never cleared here, so
                    // once a cache has received edit info it stays editable.
                    if(msgType.equals("rcp_cur_str_edit_info")){
                        curCache.canEditStr = true;
                    }else if(msgType.equals("rcp_cur_int_edit_info")){
                        curCache.canEditInt = true;
                    }

                    parseParamDict(curCache, json);
                    updatedList = cam.updatedList;
                    updatedParam = cam.updatedParam;
                }

                if (updatedList) {// only updating UIUpdate list if list or range values changed
                    cam.updateDelayed(curCache.id);
                } else if(updatedParam) {


                    // Edit info and integer default messages stop after storing their values and
                    // schedule no UI update when only scalar values changed.
                    if("rcp_cur_int_edit_info".equals(msgType) || "rcp_cur_str_edit_info".equals(msgType)){
                        return;
                    }

                    if( "rcp_cur_default_int".equals(msgType)){

                        return;
                    }


                    if (curCache.listDict.size() == 0 && "rcp_label".equals(msgType)) {
                    }

                    // valUpdated runs later on the main loop, while updateDelayed is called at
                    // once from this worker thread.
                    if("rcp_cur_int".equals(msgType)) {

                        fool.mainLoop.post(new Runnable() {// update onUI list send msg
                            @Override
                            public void run() {
                                curCache.valUpdated();
                            }
                        });
                    }

                    cam.updateDelayed(curCache.id);

                }
            }else if(msgType.contains("rcp_cur_hist")){// parsing standard histogram values
                // Histogram types are matched by substring, so any type containing rcp_cur_hist is
                // sent to the same parser.
                parseHisto(json);
                cam.updateDelayed("HISTOGRAM");
            }else if (msgType.equals("rcp_cur_audio_vu")) {// parsing standard vu audio values
                parseAudio(json);
                cam.updateDelayed("AUDIO_VU_DATA");
            }else if(msgType.equals("rcp_notification") || msgType.equals("rcp_notification_response") || msgType.equals("rcp_notification_timeout")){

                // A fresh notifCache is built for each message and replaces any earlier
                // notification with the same id before the callback fires.
                String id = json.getString("id");
                notifCache notifCache = new notifCache();
                notifCache.id = id;

                parseNotifDict(notifCache,json);

                cam.notifCollec.put(notifCache.id, notifCache);

                cam.sendNotifyCallBack();

            }else if(msgType.equals("rcp_config")){

                // The first config is kept as raw text. A later config is compared as a whole
                // string, so any textual difference, even key order, clears the caches and
                // triggers a full refresh, while an identical string does nothing.
                if(cam.rcpConfig.equals("")){
                    cam.rcpConfig = receiveStr;
                }else{
                    if(cam.rcpConfig.equals(receiveStr)){
                    }else{
                        cam.clearCaches();
                        cam.refreshAll();
                    }
                }

            }else if(msgType.equals("rcp_cur_rect") || msgType.equals("rcp_cur_point")){

                // Rect and point messages share one handler; the cache for the id is looked up or
                // created outside the lock used by parameter messages.
                String id = json.getString("id");
                final paramCache curCache = cam.findCreateParamCache(id);

                Iterator<String> itrt = json.keys();
                String curKey;
                // Coordinates that are missing from the message stay 0.
                int x = 0,y = 0,width = 0,height = 0;
                try {
                    // After each recognised key the rect or point is rebuilt from the values read
                    // so far and an update is scheduled, so the final object reflects every key.
                    // For example {"x":10,"y":20,"width":100,"height":50} ends as Rect(10, 20,
                    // 110, 70).
                    while (itrt.hasNext()) {
                        curKey = itrt.next();
                        if (!curKey.equals("id")) {
                            if (!curKey.equals("type")) {
                                try {
                                    if(curKey.equals("x")){
                                        x = json.getInt(curKey);
                                    }else if (curKey.equals("y")){
                                        y = json.getInt(curKey);
                                    }else if(curKey.equals("width")){
                                        width = json.getInt(curKey);
                                    }else if(curKey.equals("height")){
                                        height = json.getInt(curKey);
                                    }

                                    if(msgType.equals("rcp_cur_rect")) {
                                        // Rect takes left, top, right and bottom, so right and
                                        // bottom are the origin plus the size.
                                        curCache.rect = new Rect(x, y, x + width, y + height);
                                    }else{
                                        curCache.point = new Point(x, y);
                                    }

                                    cam.updateDelayed(curCache.id);



                                } catch (JSONException e) {
                                    fool.l("PARSE RECT / POINT ERROR " + e.getMessage());
                                }
                            }
                        }
                    }
                } catch (Exception e){
                    fool.l("error json cam receive ->" + e.getMessage() + "<*>" + receiveStr + "<*>");
                }

            }else if(msgType.equals("rcp_cur_focus_boxes")) {


                JSONArray arr;
                try {
                    // Each box is parsed on its own: a box missing any field is logged and left
                    // out. The new list replaces cam.focusBoxes only when the "boxes" array itself
                    // could be read.
                    arr = json.getJSONArray("boxes");
                    ArrayList<focusBox> boxList = new ArrayList<>();

                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            JSONObject eachBox = arr.getJSONObject(i);

                            focusBox box = new focusBox();


                            String id = eachBox.getString("id");
                            box.id = id;

                            boolean active = eachBox.getBoolean("active");
                            box.active = active;
                            Integer type = eachBox.getInt("type");
                            box.type = type;
                            Integer af_state_status = eachBox.getInt("af_state_status");
                            box.af_state_status = af_state_status;

                            JSONObject rect = eachBox.getJSONObject("rect");
                            int x, y, width, height;

                            x = rect.getInt("x");
                            y = rect.getInt("y");
                            width = rect.getInt("width");
                            height = rect.getInt("height");

                            // Same left, top, right, bottom conversion as for rcp_cur_rect.
                            Rect realRect = new Rect(x, y, x + width, y + height);
                            box.rect = realRect;

                            boxList.add(box);
                        } catch (Exception e) {
                            fool.l("individual focus box parse error" + e.getMessage());
                        }
                    }

                    cam.focusBoxes = boxList;

                } catch (Exception e){
                    fool.l("focus box array parse error" + e.getMessage());
                }



            }else if(msgType.equals("rcp_cur_menu_node_status")){

                // Status updates apply only to nodes already stored in menuNodeCollect; unknown
                // node ids are ignored without logging.
                int node_id = json.getInt("node_id");
                menuNode nodeItem = cam.menuNodeCollect.get(node_id);

                if(nodeItem==null){
                    return;
                }

                Iterator<String> itrt = json.keys();
                String curKey;

                while(itrt.hasNext()){
                    curKey = itrt.next();
                    Integer enabled;

                    // The flags arrive as integers: 1 means true and any other value means false.
                    if(curKey.equals("is_enabled")){
                        enabled = json.getInt(curKey);
                        if(enabled == 1) {
                            nodeItem.is_enabled = true;
                        }else{
                            nodeItem.is_enabled = false;
                        }
                    }else if(curKey.equals("is_supported")){
                        enabled = json.getInt(curKey);
                        if(enabled == 1) {
                            nodeItem.is_supported = true;
                        }else{
                            nodeItem.is_supported = false;
                        }
                    }
                }

                cam.updateMenuNotif(1);

            }else if(msgType.equals("rcp_menu_status")){
                // The node id is looked up first among menu nodes and then among menu trees; the
                // argument to updateMenuNotif tells which kind was updated, 3 for a tree and 2 for
                // a node.
                int node_id = json.getInt("node_id");
                menuNode nodeItem = cam.menuNodeCollect.get(node_id);

                if(nodeItem==null){
                    // try to search level tree
                    menuTreeCache treeCache2 = cam.menuTreeCollect.get(node_id);

                    if(treeCache2==null){
                        return;
                    }else{
                        Iterator<String> itrt = json.keys();
                        String curKey;

                        while(itrt.hasNext()){
                            curKey = itrt.next();
                            Integer enabled;

                            if(curKey.equals("is_enabled")){
                                enabled = json.getInt(curKey);
                                if(enabled == 1) {
                                    treeCache2.is_enabled = true;
                                }else{
                                    treeCache2.is_enabled = false;
                                }
                            }else if(curKey.equals("is_supported")){
                               enabled = json.getInt(curKey);
                                if(enabled == 1) {
                                    treeCache2.is_supported = true;
                                }else{
                                    treeCache2.is_supported = false;
                                }
                            }
                        }

                        cam.updateMenuNotif(3);

                        return;
                    }
                }

                Iterator<String> itrt = json.keys();
                String curKey;

                while(itrt.hasNext()){
                    curKey = itrt.next();
                    Integer enabled;

                    if(curKey.equals("is_enabled")){
                        enabled = json.getInt(curKey);
                        if(enabled == 1) {
                            nodeItem.is_enabled = true;
                        }else{
                            nodeItem.is_enabled = false;
                        }
                    }else if(curKey.equals("is_supported")){
                        enabled = json.getInt(curKey);
                        if(enabled == 1) {
                            nodeItem.is_supported = true;
                        }else{
                            nodeItem.is_supported = false;
                        }
                    }
                }

                cam.updateMenuNotif(2);


            }else if(msgType.equals("rcp_cur_menu") || msgType.equals("rcp_menu")){

                // Menu replies update the stored tree for node_id, or a new one, and store it back
                // only after every key has been read. A JSON error outside the per-child try skips
                // the store and the notification.
                int node_id = json.getInt("node_id");
                menuTreeCache treeCache = cam.menuTreeCollect.get(node_id);

                if(treeCache==null){
                    treeCache = new menuTreeCache();
                }
                treeCache.node_id = node_id;


                Iterator<String> itrt = json.keys();
                String curKey = "";

                while (itrt.hasNext()) {
                    curKey = itrt.next();

                    if(curKey.equals("type")){
                        treeCache.type = json.getString(curKey);
                    }else if(curKey.equals("is_enabled")){
                        Integer enabled = json.getInt(curKey);
                        if(enabled == 1) {
                            treeCache.is_enabled = true;
                        }else{
                            treeCache.is_enabled = false;
                        }
                    }else if(curKey.equals("is_supported")){
                        Integer enabled = json.getInt(curKey);
                        if(enabled == 1) {
                            treeCache.is_supported = true;
                        }else{
                            treeCache.is_supported = false;
                        }
                    }else if(curKey.equals("children_list") || curKey.equals("ancestor_list")){

                        // Children and ancestors are stored in maps keyed by their position in the
                        // array, and each child node is shared through menuNodeCollect by its
                        // node_id.
                        JSONArray arr = json.getJSONArray(curKey);
                        for (int i = 0; i < arr.length(); i++) {
                            try {
                                JSONObject eachNode = arr.getJSONObject(i);

                                int node_id2 = eachNode.getInt("node_id");

                                // An existing node object is reused, so fields that are absent
                                // from this message keep their earlier values.
                                menuNode nodeItem2 = cam.menuNodeCollect.get(node_id2);
                                if(nodeItem2 ==null){
                                    nodeItem2 = new menuNode();
                                }
                                nodeItem2.node_id = node_id2;

                                Iterator<String> itrt2 = eachNode.keys();
                                String curKey2;
                                while(itrt2.hasNext()) {
                                    curKey2 = itrt2.next();

                                    if(curKey2.equals("actions")){
                                        nodeItem2.actions = new ArrayList<nodeAction>();

                                        JSONArray actions = eachNode.getJSONArray(curKey2);

                                        for(int k = 0;k<actions.length();k++){
                                            JSONObject curAction = actions.getJSONObject(k);

                                            nodeAction action = new nodeAction();

                                            Iterator<String> actionIT = curAction.keys();
                                            String actionKey;
                                            while(actionIT.hasNext()){
                                                actionKey = actionIT.next();

                                                reflect(action,actionKey,curAction,"MENU NODE ACTION");
                                            }
                                            nodeItem2.actions.add(action);

                                        }

                                    }else {

                                        // The "arg" key is never copied onto the node.
                                        if(curKey2.equals("arg")){
                                            continue;
                                        }

                                        // The field is found by the key name on menuNode's own
                                        // declared fields. It must hold a non-null value
                                        // beforehand, because its runtime class picks the
                                        // conversion; an integer sent for a Boolean field becomes
                                        // true only when it equals 1.
                                        Field field = null;
                                        try {
                                            field = nodeItem2.getClass().getDeclaredField(curKey2);
                                            field.setAccessible(true);
                                            Class valClass = field.get(nodeItem2).getClass();

                                            if (valClass == Boolean.class && eachNode.get(curKey2).getClass() == Integer.class) {
                                                field.set(nodeItem2, eachNode.getInt(curKey2) == 1);
                                            } else {
                                                // node_id was already set from the parsed value
                                                // above, so it is not assigned again by reflection.
                                                if (curKey2.equals("node_id")) {
                                                    continue;
                                                }

                                                field.set(nodeItem2, eachNode.get(curKey2));
                                            }
                                        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                                            fool.l("PARSE menu NODE UNKNOWN ITEM for " + curKey2 + "       " + e.getMessage() + "   ->  " + receiveStr);

                                        }

                                    }
                                }

                                // The node is stored globally before it is placed in the tree, so
                                // later status messages for this id can find it.
                                cam.menuNodeCollect.put(node_id2,nodeItem2);

                                if(curKey.equals("children_list")){
                                    treeCache.children_list.put(i,nodeItem2);
                                }else{
                                    treeCache.ancestor_list.put(i,nodeItem2);
                                }

                                int node_type;

                                node_type = nodeItem2.node_type;

                                // For children of node_type 0 with a nonzero id, the subtree and
                                // its status are requested, so the whole menu fills in recursively
                                // as replies arrive and are parsed here. Nodes of other types
                                // instead fetch full parameter data for their id.
                                if(node_type == 0){
                                    if(curKey.equals("children_list")){// get all sub menu trees to fill out the tree
                                        if(nodeItem2.node_id !=0) {

                                            Object[] argArray = {"type", "rcp_get_menu", "node_id", nodeItem2.node_id};

                                            cam.sendJS(fool.jsonMake(argArray));// get children tree

                                            argArray = new Object[]{"type", "rcp_get_menu_status", "node_id", nodeItem2.node_id};

                                            // gets current status like is_enabled or is_supported
                                            cam.sendJS(fool.jsonMake(argArray));

                                        }
                                    }
                                }else{
                                    // Full data is requested only when the id is non-empty, not in
                                    // cam.nodeIds, and has no cached parameter or one with an
                                    // empty label_full.
                                    if (!nodeItem2.id.equals("")) {

                                        if (!cam.nodeIds.contains(nodeItem2.id)) {
                                            if (cam.paramCollec.get(nodeItem2.id)==null || cam.paramCollec.get(nodeItem2.id).label_full.equals("")) {
                                                cam.getFull(nodeItem2.id);// get full nodes to fill out the tree
                                            }
                                        }
                                    }
                                }

                            }catch (JSONException e){
                                fool.l("CHILD ANCESTOR MENU NODE CANNOT PARSE ITEM " + i + "  for  " + curKey + "    " + e.getMessage() + "        ->   " + receiveStr);
                            }
                        }

                    }else if(!curKey.equals("node_id")){
                        // Any other key except node_id is only logged.
                        fool.l(" MENU UNKNOWN KEY ITEM  " + curKey);
                    }

                }

                cam.menuTreeCollect.put(treeCache.node_id,treeCache);
                cam.updateMenuNotif(4);


            }else if(msgType.equals("rcp_cur_clip_list")) {
                // The status and collection are reset before parsing, so a reply lacking clip_list
                // leaves the collection empty.
                cam.clipListStatus = 0;
                cam.clipCollec.clear();


                Iterator<String> itrt = json.keys();
                String curKey = "";

                while (itrt.hasNext()) {
                    curKey = itrt.next();
                    // A JSON error stops the current root key only; the loop goes on with the
                    // remaining keys.
                    try {

                        if (curKey.equals("clip_list_status")) {
                            cam.clipListStatus = json.getInt(curKey);

                        } else if (curKey.equals("clip_list")) {

                            JSONArray clipArray = json.getJSONArray(curKey);

                            for (int i = 0; i < clipArray.length(); i++) {

                                JSONObject clipObj = clipArray.getJSONObject(i);
                                clipCache clipRef = new clipCache();


                                Iterator<String> cliplistIt = clipObj.keys();

                                String curItem;
                                while (cliplistIt.hasNext()) {
                                    curItem = cliplistIt.next();
                                    // Each clip field is copied by name through reflect; clips are
                                    // then keyed by their index field, so two clips with the same
                                    // index keep only the later one.
                                    reflect(clipRef,curItem, clipObj, "CLIPLIST");

                                }

                                cam.clipCollec.put(clipRef.index, clipRef);


                            }

                        } else {

                            if (!curKey.equals("type")) {
                                fool.l("PARSE CLIPLIST UNKNOWN root KEY for    " + curKey);
                            }
                        }
                    } catch (JSONException e){
                        fool.l("cliplist ERROR PARSE");
                    }
                }

                // The flag is raised and an update scheduled even when parsing failed partway.
                cam.clipListUpdated = true;

                cam.updateDelayed("");



            }else if(msgType.equals("rcp_cur_cam_info")){



            }else if(msgType.equals("rcp_cur_key_action")){

                // Key actions need id, argument and action; a missing one throws to the outer
                // catch, and the entry replaces any earlier one with the same id.
                String id = json.getString("id");

                keyAction keyItem = new keyAction();
                keyItem.id = id;
                keyItem.type = msgType;
                keyItem.argument = json.getString("argument");
                keyItem.action = json.getInt("action");

                cam.keyMapCache.put(keyItem.id,keyItem);


            }else if(msgType.equals("rcp_cur_custom_list")){
                parseCustomList(json);
            }else if(msgType.equals("rcp_cur_imu_data2")) {
                // hasGyroData is set only after both angles have been read; a missing angle throws
                // before the flag changes, although roll may already be updated.
                cam.camGyro.roll = json.getDouble("roll");
                cam.camGyro.pitch = json.getDouble("pitch");
                cam.camGyro.hasGyroData = true;
                // The overlay is redrawn on the main loop because this code runs on an executor
                // thread.
                fool.mainLoop.post(new Runnable() {
                    @Override
                    public void run() {
                        fool.livefragment.gyroOverlayDraw();
                    }

                });

            }else if(msgType.equals("rcp_cur_cam_info")){

            }else if(msgType.equals("rcp_cur_cdl")){

            }else{

                // Types that no branch matches are logged; rcp_cur_cam_info and rcp_cur_cdl are
                // accepted and ignored.
                fool.l("UNKNOWN MASTER RCP TYPE RECEIVED  !!!  " + msgType);

            }

        }catch(final Exception e){


            fool.l("error json cam receive ->" + e.getMessage() + "<*>" + receiveStr + "<*>");

            if(receiveStr.equals("{}")){

            }

        }

    }

    /**
     * Walks one message object recursively into curCache, skipping id and type. Nested objects are
     * flattened into the same cache, so a nested key overwrites a field of the same name. "data"
     * arrays become the list and raise cam.updatedList; other arrays become string lists; scalars
     * go through reflect and raise cam.updatedParam. Trace:
     * {"list":{"data":[{"num":1,"str":"a"}],"cur":0}} recurses into list, sets listDict to one
     * entry 1/"a", then stores 0 under curListIdx.
     */
    void parseParamDict(paramCache curCache, JSONObject json){

        Iterator<String> itrt = json.keys();
        String curKey;

        while(itrt.hasNext()) {
            curKey = itrt.next();

            if(curKey.equals("id")){
                continue;
            }
            if (curKey.equals("type")) {
                continue;
            }

            try {
                Object val = json.get(curKey);

                if (val.getClass().equals(JSONObject.class)) {
                    parseParamDict(curCache, (JSONObject) val);
                } else if (val.getClass().equals(JSONArray.class)) {
                    if (curKey.equals("data")) {// only updating UIUpdate list if list or range values changed
                        cam.updatedList = true;

                        ArrayList<listItem> readList = new ArrayList<>(); //array list

                        // An entry that cannot be read is logged and left out, so the stored list
                        // can be shorter than the array.
                        for (int i = 0; i < ((JSONArray) val).length(); i++) {

                            try {
                                JSONObject eachItemObj = ((JSONArray) val).getJSONObject(i);
                                listItem listEntry = new listItem();


                                Iterator<String> listIterator = eachItemObj.keys();
                                String listEachKey;
                                while (listIterator.hasNext()) {
                                    listEachKey = listIterator.next();

                                    if (listEachKey.equals("num")) {
                                        listEntry.num = eachItemObj.getInt(listEachKey);
                                    } else if (listEachKey.equals("str")) {
                                        listEntry.str = eachItemObj.getString(listEachKey);
                                    } else {
                                        fool.l("UNKNOWN list ITEM PARSING JSON " + val);
                                    }

                                }

                                readList.add(listEntry);
                            } catch (JSONException e) {
                                fool.l("JSONARRAY LIST CANNOT GET ITEM " + i + "  for  " + val + "   " + curKey);
                            }
                        }

                        // The list is replaced as a whole, not merged with the previous one.
                        curCache.listDict = readList;
                    } else {

                        try {
                            // Non-data arrays need a field of the same name declared on the cache
                            // class; each element is read with getString, so numbers are kept as
                            // text.
                            Field field = curCache.getClass().getDeclaredField(curKey);
                            field.setAccessible(true);
                            ArrayList<String> realArray = new ArrayList<String>();
                            for(int i =0; i < ((JSONArray) val).length();i++){
                                realArray.add(((JSONArray) val).getString(i));
                            }
                            field.set(curCache, realArray);

                        } catch (Exception e) {
                            // Failures on "cur" are expected and not logged.
                            if(!curKey.equals("cur")) {
                                fool.l("PARSE ERROR UNKNOWN ITEM for " + curKey + "       " + e.getMessage());
                            }
                        }
                    }


                } else {


                    // updatedParam is raised even when reflect finds no matching field, because
                    // reflect handles its own errors.
                    reflect(curCache,curKey,json,"PARAM CACHE");
                    cam.updatedParam = true;

                }

            }catch(JSONException e){
                fool.l("error parsing " + curKey);
            }
        }

    }

    /**
     * Stores a custom list on the parameter cache for "id".
     */
    void parseCustomList(JSONObject json){

        try {
            String id = json.getString("id");
            paramCache customcache = cam.findCreateParamCache(id);
            // The bounds are optional. When min_val is missing, max_val is not read either,
            // because the first getInt throws; when only max_val is missing, the new minimum is
            // still stored.
            try {
                customcache.customin_val = json.getInt("min_val");
                customcache.customax_val = json.getInt("max_val");
            }catch(JSONException e){
                // min and max values are optional
            }

            // Casts here throw ClassCastException, not JSONException, when the shapes differ, so
            // that failure escapes to parseMsg's catch.
            JSONObject listDict = (JSONObject) json.get("list");
            JSONArray listArray = (JSONArray) listDict.get("data");


            ArrayList<customlistItem> customlist = new ArrayList<customlistItem>();
            // Every item needs num, str and selected; one bad item aborts the parse before the
            // list or current value is replaced.
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject eachItemObj = listArray.getJSONObject(i);

                customlistItem customitem = new customlistItem();

                customitem.num = eachItemObj.getInt("num");
                customitem.str = eachItemObj.getString("str");
                customitem.selected = eachItemObj.getBoolean("selected");

                customlist.add(customitem);

            }

            customcache.custoList = customlist;
            customcache.custocur_val = listDict.getInt("cur");

        } catch(JSONException e){
            fool.l("error parsing custom list " + e.getMessage());
        }

    }

    /**
     * Fills a notification recursively, skipping id and type. menu_nodes become menuNode objects,
     * "data" arrays become the response list, other arrays become string lists, and scalars are
     * assigned to the matching field without the conversions reflect applies.
     */
    void parseNotifDict(notifCache notifcache, JSONObject json){
        Iterator<String> itrt = json.keys();
        String curKey;

        while(itrt.hasNext()) {
            curKey = itrt.next();

            if(curKey.equals("id")){
                continue;
            }
            if (curKey.equals("type")) {
                continue;
            }

            try {
                Object val = json.get(curKey);

                if (curKey.equals("menu_nodes")) {
                    // A menu_nodes value that is not an array throws ClassCastException, which
                    // escapes this method's catch.
                    JSONArray arr = (JSONArray) val;
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject eachNode = arr.getJSONObject(i);
                        menuNode nodeItem = new menuNode();

                        Iterator<String> itrt2 = eachNode.keys();
                        String curKey2;

                        while (itrt2.hasNext()) {

                            curKey2 = itrt2.next();
                            if (curKey2.equals("actions")) {


                                nodeItem.actions = new ArrayList<nodeAction>();

                                JSONArray actions = eachNode.getJSONArray(curKey2);

                                for (int k = 0; k < actions.length(); k++) {
                                    JSONObject curAction = actions.getJSONObject(k);

                                    nodeAction action = new nodeAction();

                                    Iterator<String> actionIT = curAction.keys();
                                    String actionKey;
                                    while (actionIT.hasNext()) {
                                        actionKey = actionIT.next();

                                        reflect(action, actionKey, curAction, "NOTIFICATION NODE ACTION");
                                    }
                                    nodeItem.actions.add(action);

                                }


                            } else {

                                // Node fields other than actions are copied by name through
                                // reflect.
                                reflect(nodeItem, curKey2, eachNode, "NOTIFICATION NODE");


                            }
                        }

                        notifcache.menuNodes.add(nodeItem);

                        // A node is registered globally only when no node with its id is stored
                        // yet, so an existing menu node is never replaced by a notification's
                        // copy.
                        int node_id = nodeItem.node_id;
                        if (cam.menuNodeCollect.get(node_id) == null) {
                            cam.menuNodeCollect.put(node_id, nodeItem);
                        }
                    }


                } else if (val.getClass().equals(JSONObject.class)) {
                    parseNotifDict(notifcache, (JSONObject) val);
                } else if (val.getClass().equals(JSONArray.class)) {

                    if (curKey.equals("data")) {// only updating UIUpdate list if list or range values changed
                        // This sets the camera's shared list flag outside the lock that parseMsg
                        // holds for parameter messages.
                        cam.updatedList = true;

                        ArrayList<listItem> readList = new ArrayList<>(); //array list

                        for (int i = 0; i < ((JSONArray) val).length(); i++) {

                            try {
                                JSONObject eachItemObj = ((JSONArray) val).getJSONObject(i);
                                listItem listEntry = new listItem();


                                Iterator<String> listIterator = eachItemObj.keys();
                                String listEachKey;
                                while (listIterator.hasNext()) {
                                    listEachKey = listIterator.next();

                                    if (listEachKey.equals("num")) {
                                        listEntry.num = eachItemObj.getInt(listEachKey);
                                    } else if (listEachKey.equals("str")) {
                                        listEntry.str = eachItemObj.getString(listEachKey);
                                    } else {
                                        fool.l("UNKNOWN NODE list ITEM PARSING JSON " + val);
                                    }

                                }

                                readList.add(listEntry);
                            } catch (JSONException e) {
                                fool.l("JSONARRAY NODE LIST CANNOT GET ITEM " + i + "  for  " + val + "   " + curKey);
                            }
                        }

                        notifcache.response_list = readList;
                    } else {
                        try {
                            Field field = notifcache.getClass().getDeclaredField(curKey);
                            field.setAccessible(true);
                            ArrayList<String> realArray = new ArrayList<String>();
                            for(int i =0; i < ((JSONArray) val).length();i++){
                                realArray.add(((JSONArray) val).getString(i));
                            }
                            field.set(notifcache, realArray);

                        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                            if(!curKey.equals("cur")) {
                                fool.l("PARSE NOTIF  ERROR UNKNOWN ITEM for " + curKey + "       " + e.getMessage());
                            }
                        }
                    }


                } else {
                    try {
                        Field field = notifcache.getClass().getDeclaredField(curKey);
                        field.setAccessible(true);
                        // A value whose type differs from the field's type makes set throw
                        // IllegalArgumentException, which is logged unless the key is "cur".
                        field.set(notifcache, val);

                    } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                        if(!curKey.equals("cur")) {
                            fool.l("PARSE NOTID ERROR UNKNOWN ITEM for " + curKey + "       " + e.getMessage());
                        }
                    }
                }

            }catch(JSONException e){
                fool.l("error parsing NOTIF NODE " + curKey + "     " + json.toString());
            }
        }

    }

    /**
     * Copies histogram keys into cam.cachedHisto by field name, recursing into nested objects.
     * Arrays become Integer arrays and scalars go through reflect. checkLuma runs at the end of
     * each call, nested calls included.
     */
    void parseHisto(JSONObject json){

        Iterator<String> itrt = json.keys();
        String curKey;

        while(itrt.hasNext()) {
            curKey = itrt.next();

            if(curKey.equals("id")){
                continue;
            }
            if (curKey.equals("type")) {
                continue;
            }

            try {
                Object val = json.get(curKey);

                if (val.getClass().equals(JSONObject.class)) {
                    parseHisto((JSONObject) val);
                } else if (val.getClass().equals(JSONArray.class)) {


                    Integer[] readList = new Integer[((JSONArray) val).length()];

                    for (int i = 0; i < ((JSONArray) val).length(); i++) {

                        // A non-integer element throws JSONException, which drops the whole array
                        // for this key.
                        readList[i] = ((JSONArray) val).getInt(i);

                    }

                    // An array with no matching field is dropped without logging.
                    try {
                        Field field = cam.cachedHisto.getClass().getDeclaredField(curKey);
                        field.setAccessible(true);
                        field.set(cam.cachedHisto, readList);
                    } catch (Exception e) {

                    }

                } else {

                    reflect(cam.cachedHisto, curKey, json, "HISTOGRAM VALUES");

                }
            } catch (JSONException e) {
                fool.l("HISTO ERROR PARSE");
            }

        }



        cam.cachedHisto.checkLuma();

    }

    /**
     * Copies audio meter keys into cam.cachedAudioVU. Integer arrays are assigned by field name
     * and every other value, nested objects included, goes through reflect; unlike parseHisto,
     * there is no recursion.
     */
    void parseAudio(JSONObject json){

        Iterator<String> itrt = json.keys();
        String curKey;

        while(itrt.hasNext()) {
            curKey = itrt.next();

            if(curKey.equals("id")){
                continue;
            }
            if (curKey.equals("type")) {
                continue;
            }

            try {
                Object val = json.get(curKey);

                if (val.getClass().equals(JSONArray.class)) {
                    Integer[] readList = new Integer[((JSONArray) val).length()];

                    for (int i = 0; i < ((JSONArray) val).length(); i++) {

                        readList[i] = ((JSONArray) val).getInt(i);

                    }


                    try {
                        Field field = cam.cachedAudioVU.getClass().getDeclaredField(curKey);
                        field.setAccessible(true);
                        field.set(cam.cachedAudioVU, readList);

                    } catch (Exception e) {
                        fool.l("AUDIO REFLECTOR ARRAY ERROR " + e.getMessage());
                    }

                } else {

                    reflect(cam.cachedAudioVU, curKey, json, "AUDIO VALUES");

                }
            } catch (JSONException e) {
                fool.l("AUDIO ERROR PARSE");
            }

        }



    }

    /**
     * Assigns json's value for curKey to the field of the same name declared on user's own class,
     * not its superclasses, after renaming a few keys and converting some types. type only labels
     * the log line. Every failure is caught and logged here, and "cur" and "val" failures are not
     * logged.
     */
    public void reflect(Object user, String curKey, JSONObject json, String type){
        try {
            // A non-string "send" value is ignored, so only string values reach the field.
            if(curKey.equals("send")){// non-string send values are ignored
                Object val = json.get(curKey);
                if(!val.getClass().equals(String.class)) {
                    return;
                }
            }

            String item = curKey;

            // The target for "cur" is chosen from the text of the object that holds the key, not
            // the whole message. Edit info types take priority, then any array named data.
            // Example: {"data":[...],"cur":2} stores 2 in curListIdx.
            if(curKey.equals("cur")){
                if(json.toString().contains("rcp_cur_int_edit_info")){
                    item = "curEditInt";
                }else if(json.toString().contains("rcp_cur_str_edit_info")){
                    item = "curEditString";
                }else if(json.toString().contains("data\":[")){
                    item = "curListIdx";
                }
            }

            // default string values go to default_str
            if(curKey.equals("default_val")) {
                // Defaults inside an rcp_cur_default_str object are stored in default_str instead
                // of default_val.
                if(json.toString().contains("rcp_cur_default_str")) {
                    item = "default_str";
                }
            }

            Field field = user.getClass().getDeclaredField(item);
            field.setAccessible(true);
            // The field must already hold a non-null value, because its runtime class decides the
            // conversion; a null value throws and the key is skipped.
            Class valClass = field.get(user).getClass();
            if(valClass == Boolean.class && json.get(curKey).getClass() == Integer.class ) {
                field.set(user, json.getInt(curKey) == 1);
            } else if(valClass == Integer.class && json.get(curKey).getClass() == Long.class){

                // A Long sent for an Integer field is truncated into it, and the exact value also
                // goes into a valL field that must exist on the same class. For example 5000000000
                // stores 705032704 in the int field and 5000000000 in valL.
                field.set(user, (int)(json.getLong(curKey)));


                Field fieldL = user.getClass().getDeclaredField("valL");
                fieldL.setAccessible(true);
                fieldL.set(user, json.getLong(curKey));

            }else {
                // Other values are assigned as parsed; a type mismatch throws inside set and is
                // caught below.
                field.set(user, json.get(curKey));
            }

        } catch (Exception e){
            if(!curKey.equals("cur") && !curKey.equals("val")) {
                fool.l("PARSE " + type + " UNKNOWN ITEM for " + curKey + "   " + e.getMessage() + "    " + json.toString());
            }

        }

    }


}
