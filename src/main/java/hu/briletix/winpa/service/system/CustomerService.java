package hu.briletix.winpa.service.system;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CustomerService {

    /**
     * Empty default keeps startup working when the property is unset; isMTVA then returns false.
     */
    @Value("${app.customer:}")
    String appCustomer;

    /**
     * Adja vissza, hogy a beállított ügyfél azonosítója "MTVA"-e.
     */
    public boolean isMTVA() {
        return "MTVA".equals(appCustomer);
    }

}
