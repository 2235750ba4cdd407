// Stand-in for the report publisher's delivery service (a type only).
package oracle.xdo.service.delivery;

public class DeliveryService {
}
