/*
 * Request for updateDto: the values in dto are applied to the ids in idFrankingList, or to a
 * stored list named by uuidList, which takes precedence; with neither, dto's own idFranking is
 * used.
 */
package hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag;

import hu.briletix.winpa.messages.Request;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class UpdateNemzetkoziCsomagDtoReq extends Request {
    private NemzetkoziCsomagDto dto;
    private ArrayList<Integer> idFrankingList;
    private String uuidList;
}
