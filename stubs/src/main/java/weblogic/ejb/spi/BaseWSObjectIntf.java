// Stand-in for the application server's web-service component object contract.
package weblogic.ejb.spi;

public interface BaseWSObjectIntf {
}
