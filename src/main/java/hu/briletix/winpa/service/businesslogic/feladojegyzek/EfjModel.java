/*
 * Running item count and total price, both starting at zero, plus a portfolio id, all excluded
 * from JSON.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

@Data
public class EfjModel {
    @JsonIgnore
    Integer totalItemCount = 0;
    @JsonIgnore
    Float totalPrice = 0.0F;
    @JsonIgnore
    Integer idPortfolio;
}
