/*
 * Declares the data contract for a servlet observer configuration in the amf schema. It has getter
 * and setter pairs for global ADF options, a global exclude list, two nullable Boolean flags and a
 * typed list of applications. It also declares a copyFrom that takes a Deserializer, a mappings
 * table, another instance and a level, and may throw SerializationException.
 */
package com.raldevik.nanoagent.configuration;

import com.raldevik.util.TypedList;
import com.raldevik.util.soa.utils.DataClass;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SerializationException;
import com.raldevik.util.xml.QName;

import java.util.Map;

public interface IServletObserver extends DataClass {

	/**
	 * Qualified XML name in the amf namespace for this type; as an interface field it is
	 * implicitly public, static and final.
	 */
	static final QName s_schemaType = new QName("http://namespace.raldevik.com/amf", "ServletObserver");

	IAdfOptions getGlobalAdfOptions();
	void setGlobalAdfOptions(IAdfOptions globalAdfOptions);

	IGlobalExcludeList getGlobalExcludeList();
	void setGlobalExcludeList(IGlobalExcludeList globalExcludeList);

	Boolean getRueiMatches();
	void setRueiMatches(Boolean rueiMatches);

	Boolean getRueiPresent();
	void setRueiPresent(Boolean rueiPresent);

	TypedList getApplication();
	void setApplication(TypedList application);

	void copyFrom(Deserializer deserializer, Map mappings, IServletObserver original, int level) throws SerializationException;
}
