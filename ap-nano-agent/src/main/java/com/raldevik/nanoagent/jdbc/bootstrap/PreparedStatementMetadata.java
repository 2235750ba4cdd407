/*
 * Tracks one prepared SQL statement and its bound parameters. addValue fills the current parameter
 * row; addNewBatch freezes that row as a comma-joined string and starts a fresh one.
 * paramsToString renders the current row followed by all frozen rows. Equality and hashing depend
 * only on the SQL text, so instances act as per-query keys whatever their parameters.
 */
package com.raldevik.nanoagent.jdbc.bootstrap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PreparedStatementMetadata
{
    private List<Object> preparedStmtParams;//Used to store the param that is simple value.
    private List<String> batchPreparedStmtParams;//Used to store the param that is batch statement's params
    private String         sqlQuery;

    /**
     * Copies both lists element by element into new lists; the parameter objects themselves are
     * shared, not cloned.
     */
    public PreparedStatementMetadata(PreparedStatementMetadata other){
        this.preparedStmtParams = new ArrayList<Object>();
        this.batchPreparedStmtParams = new ArrayList<String>();
        sqlQuery = other.sqlQuery;

        for (Iterator iterator = other.preparedStmtParams.iterator(); iterator
                .hasNext();) {
            Object curItem = iterator.next();
            preparedStmtParams.add(curItem);
        }
        for (Iterator iterator = other.batchPreparedStmtParams.iterator(); iterator
                .hasNext();) {
            String storeItem = (String) iterator.next();
            batchPreparedStmtParams.add(storeItem);
        }

    }

    public PreparedStatementMetadata(String sqlQuery){
        this.preparedStmtParams = new ArrayList<Object>();
        this.batchPreparedStmtParams = new ArrayList<String>();
        this.sqlQuery = sqlQuery;
    }

    /**
     * Clears only the current row and keeps the batched rows; resetAllValues below drops both.
     */
    public void clearValues(){
        this.preparedStmtParams.clear();
    }

    public void resetAllValues(){
        this.batchPreparedStmtParams.clear();
        this.preparedStmtParams.clear();
    }

    /**
     * Appends only the other instance's batched rows; its current unbatched values and its SQL
     * text are ignored.
     */
    public void addMetaData(PreparedStatementMetadata newMetaData){
        for (Iterator iterator = newMetaData.batchPreparedStmtParams.iterator(); iterator
                .hasNext();) {
            String item = (String) iterator.next();
            this.batchPreparedStmtParams.add(item);
        }
    }

    /**
     * The index is 1-based, as in the JDBC setters. Past the end, gaps are padded with null: on an
     * empty list, index 3 adds two nulls and then the value, giving [null,null,value]. Otherwise
     * the entry at position index-1 is overwritten.
     */
    public void addValue(int index, Object value) {
        if (this.preparedStmtParams.size() < index) {
            int increment = index - 1 - this.preparedStmtParams.size();
            for (int i = 0; i < increment; ++i) {
                this.preparedStmtParams.add(null);
            }
            this.preparedStmtParams.add(value);
        } else {
            this.preparedStmtParams.set(index - 1, value);
        }
    }

    public void addNewBatch() {
        this.batchPreparedStmtParams.add(convertPreparedStmtParam());
        clearValues();
    }

    /**
     * A current row [1,null] with one batched row "a,b" gives "[1,null][a,b]". An empty current
     * row is left out, so right after addNewBatch only the batched rows appear.
     */
    public String paramsToString(){
        StringBuilder sb = new StringBuilder();
        String curValuesSet = convertPreparedStmtParam();
        if(curValuesSet.length() > 0){
            sb.append("[").append(curValuesSet).append("]");
        }

        for (Iterator iterator = batchPreparedStmtParams.iterator(); iterator
                .hasNext();) {
            Object item = iterator.next();
            sb.append("[").append(item.toString()).append("]");
        }

        return sb.toString();
    }

    public String getSqlQuery(){
        return sqlQuery;
    }

    public String toString(){
        return sqlQuery;
    }
    /**
     * <p>
     * to change the set into style like "value1,value2,value3"
     * 
     */
    private String convertPreparedStmtParam(){
        StringBuilder sb = new StringBuilder();

        String value;
        for (Iterator iterator = preparedStmtParams.iterator(); iterator
                .hasNext();) {
            // Null parameters print as the word null, so the row [5,null] becomes "5,null".
            value = "null";
            Object element = iterator.next();
            if (element != null){
                value = element.toString();
            }
            sb.append(value);
            sb.append(",");
        }
        return sb.length() > 0 ? sb.substring(0, sb.length()-1):"";//remove the trailing ","
    }

    /**
     * Equality compares only sqlQuery, matching hashCode, so instances with the same SQL but
     * different parameters are equal.
     */
    public boolean equals(Object obj){
        if(obj instanceof PreparedStatementMetadata){
            PreparedStatementMetadata mm = (PreparedStatementMetadata)obj;
            if((mm.sqlQuery).equals(this.sqlQuery)){

                return true;
            }
        }
        return false;
    }

    public int hashCode(){
        return sqlQuery.hashCode();
    }

}
