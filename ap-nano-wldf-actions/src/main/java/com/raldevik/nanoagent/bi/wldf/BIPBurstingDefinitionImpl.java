/*
 * Copies a bursting definition into a plain bean with public fields, getters and setters. The
 * constructor reads the name, the enabled flag and the split-key grouping flag through the
 * definition's accessors. It reads the data source reference, the SQL text and the properties by
 * field name (m_dataSourceRef, m_sql, m_properties) through BIHelper.getField, casting each
 * result. The constructor needs a non-null definition, and each field cast fails if the named
 * field holds another type.
 */
package com.raldevik.nanoagent.bi.wldf;

import com.raldevik.nanoagent.bi.bootstrap.BIHelper;

import java.util.Properties;

import oracle.xdo.servlet.BurstingDefinitionImpl;

public class BIPBurstingDefinitionImpl {

    public String name;
    public String dataSourceRef;
    public boolean burstingEnabled;
    public String sql;
    public Properties properties;
    public boolean groupDataBySpiltKey;
    
    public BIPBurstingDefinitionImpl(BurstingDefinitionImpl burstingDef) {
        this.name = burstingDef.getName();
        this.dataSourceRef = (String)BIHelper.getField(burstingDef,"m_dataSourceRef");
        this.burstingEnabled = burstingDef.isBurstingEnabled();
        this.sql = (String)BIHelper.getField(burstingDef,"m_sql");
        this.properties = (Properties)BIHelper.getField(burstingDef,"m_properties");
        this.groupDataBySpiltKey = burstingDef.isGroupDataBySplitkey();
    }
    
    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDataSourceRef() {
		return dataSourceRef;
	}
	public void setDataSourceRef(String dataSourceRef) {
		this.dataSourceRef = dataSourceRef;
	}
	public boolean isBurstingEnabled() {
		return burstingEnabled;
	}
	public void setBurstingEnabled(boolean burstingEnabled) {
		this.burstingEnabled = burstingEnabled;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public Properties getProperties() {
		return properties;
	}
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	public boolean isGroupDataBySpiltKey() {
		return groupDataBySpiltKey;
	}
	public void setGroupDataBySpiltKey(boolean groupDataBySpiltKey) {
		this.groupDataBySpiltKey = groupDataBySpiltKey;
    }
    
}
