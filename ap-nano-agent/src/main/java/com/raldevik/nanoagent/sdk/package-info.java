/**
 * Sets the default XML namespace for JAXB bindings of this package's classes.
 */
@XmlSchema(namespace = "http://schemas.raldevik.com/sdk/types")
package com.raldevik.nanoagent.sdk;

import javax.xml.bind.annotation.XmlSchema;
