// Stand-in for the SOA platform's adapter record converter: turns a record into an XML record.
package oracle.integration.platform.blocks.adapter.fw.jca.mdb;

import javax.resource.cci.Record;

import oracle.tip.adapter.api.record.XMLRecord;

public interface XMLRecordConverterCallout {
    XMLRecord convertToXMLRecord(Record record) throws Exception;
}
