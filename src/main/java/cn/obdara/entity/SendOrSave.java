/*
 * Chooses between two kinds of method history, sending records and saved records, and gives each
 * its own table columns, row format, storage key and JSON field. SEND shows only a time column
 * while SAVE shows title then time, and record2Object returns cells in the same order as its table
 * model's columns. getMethodRecordMap parses the JSON string held in a MethodRecordStorage into a
 * map of record lists. saveRecord stores a given JSON string in the same field that
 * getMethodRecordMap reads, so a save followed by a read sees the new content.
 */
package cn.obdara.entity;

import cn.obdara.common.component.table.NonEditableTableModel;
import cn.obdara.entity.storage.MethodRecord;
import cn.obdara.entity.storage.MethodRecordStorage;
import cn.obdara.utils.data.Bundle;
import cn.obdara.utils.data.Storage;
import cn.hutool.core.lang.TypeReference;
import cn.hutool.json.JSONUtil;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SendOrSave {

    SEND {
        @Override
        public String getTitle() {
            return Bundle.getString("base.SendingRecord");
        }

        @Override
        public NonEditableTableModel getNonEditableTableModel() {
            return new NonEditableTableModel(new Object[][]{},new Object[]{Bundle.getString("base.Time")});
        }

        @Override
        public Object[] record2Object(MethodRecord record) {
            // The pattern gives year-month-day and 24-hour time to the second; a null record time
            // would throw here.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            return new Object[]{record.getTime().format(formatter)};
        }

        @Override
        public Storage getStorage() {
            return Storage.METDOD_SEND_RECORD;
        }

        @Override
        public Map<String, List<MethodRecord>> getMethodRecordMap(MethodRecordStorage instance) {
            String sendRecord = instance.getSendRecord();
            Map<String, List<MethodRecord>> map = new HashMap<>();
            try{
                // The third argument tells hutool to ignore conversion errors, and any exception
                // from bad JSON is swallowed, so the map keeps the empty HashMap set before the
                // try.
                map = JSONUtil.toBean(sendRecord, new TypeReference<Map<String, List<MethodRecord>>>() {}, true);
            }catch (Exception e){

            }
            // A null parse result is replaced, so callers always receive a non-null map.
            if(map == null){
                map = new HashMap<>();
            }
            return map;
        }

        @Override
        public void saveRecord(MethodRecordStorage instance, String jsonStr) {
            // Overwrites the whole stored send history with the given JSON; nothing is merged.
            instance.setSendRecord(jsonStr);
        }
    },
    SAVE{
        @Override
        public String getTitle() {
            return Bundle.getString("base.SaveRecord");
        }

        @Override
        public NonEditableTableModel getNonEditableTableModel() {
            // The column order, title then time, must match the cells built in record2Object
            // below.
            return new NonEditableTableModel(new Object[][]{},new Object[]{
                    Bundle.getString("base.title"),
                    Bundle.getString("base.Time")
            });
        }

        @Override
        public Object[] record2Object(MethodRecord record) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            return new Object[]{record.getTitle(),record.getTime().format(formatter)};
        }

        @Override
        public Storage getStorage() {
            return Storage.METDOD_SAVE_RECORD;
        }

        @Override
        public Map<String, List<MethodRecord>> getMethodRecordMap(MethodRecordStorage instance) {
            String saveRecord = instance.getSaveRecord();
            Map<String, List<MethodRecord>> map = new HashMap<>();
            try{
                // Same parsing and fallback as SEND, but reading the save-record field.
                map = JSONUtil.toBean(saveRecord, new TypeReference<Map<String, List<MethodRecord>>>() {}, true);
            }catch (Exception e){

            }
            if(map == null){
                map = new HashMap<>();
            }
            return map;
        }

        @Override
        public void saveRecord(MethodRecordStorage instance, String jsonStr) {
            // Replaces the whole stored save history with the given JSON.
            instance.setSaveRecord(jsonStr);
        }
    };

    public abstract String getTitle();

    public abstract NonEditableTableModel getNonEditableTableModel();

    public abstract Object[] record2Object(MethodRecord record);

    public abstract Storage getStorage();

    public abstract Map<String, List<MethodRecord>> getMethodRecordMap(MethodRecordStorage instance);

    public abstract void saveRecord(MethodRecordStorage instance,String jsonStr);

}
