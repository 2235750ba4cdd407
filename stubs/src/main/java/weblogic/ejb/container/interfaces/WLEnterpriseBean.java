// Stand-in for the application server's generated bean contract: a bean gives its EJB context.
package weblogic.ejb.container.interfaces;

public interface WLEnterpriseBean {
    Object __WL_getEJBContext();
}
