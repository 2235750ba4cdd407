package example;

/** The remote business interface of the ejb jobs' Library bean. */
public interface Library {

    String lend(String title);
}
