// Stand-in for the process engine's message variable: its parts by name.
package com.collaxa.cube.engine.types.bpel;

import java.util.LinkedHashMap;

import oracle.xml.parser.v2.XMLElement;

public class CXMessageVariable extends LinkedHashMap<String, XMLElement> {
}
