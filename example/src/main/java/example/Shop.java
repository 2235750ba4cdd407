package example;

/** The application class of the java job. */
public class Shop {

    public int price(String item, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("negative count " + count + " of " + item);
        }
        return item.length() * 10 * count;
    }

    public String greet(String name) {
        return "hello " + name;
    }
}
