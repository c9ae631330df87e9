package hu.briletix.winpa.postal;

import hu.briletix.winpa.messages.Response;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The service points that matched a SearchPostReq.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SearchPostResp extends Response {
	/**
	 * Matched points in the PostInfoDto.Post shape, not as PostInfoModel.
	 */
	private List<PostInfoDto.Post> result;
}
