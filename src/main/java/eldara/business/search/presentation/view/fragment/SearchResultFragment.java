/*
 * A web fragment that adds nothing to its base class.
 */
package eldara.business.search.presentation.view.fragment;

import service.extension.web.BaseWebFragment;

public class SearchResultFragment extends BaseWebFragment{
}
