/*
 * Feeds the book shop home list to a RecyclerView, with one section per item. setItems replaces
 * the mixed item list. getItemViewType maps each item to a section type, createShopViewHolder
 * inflates the matching container and holder, and bindViewHolder passes the item to that holder's
 * bind. The adapter also keeps the most recently created banner holder so setBannerPlaying can
 * start or stop its carousel, and it forwards like clicks from like sections to the listener given
 * to setClickListener.
 */
package eldara.business.bookshop.presentation.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;

import java.util.LinkedList;
import java.util.List;

import eldara.business.bookshop.R;
import eldara.business.bookshop.data.model.BookShopModelEntity;
import eldara.business.bookshop.data.model.BookShopRankEntity;
import eldara.business.bookshop.presentation.view.widget.BookShopBannerView;
import eldara.business.bookshop.presentation.view.widget.BookShopLikeView;
import eldara.business.bookshop.presentation.view.widget.BookShopRankView;
import eldara.business.bookshop.presentation.view.widget.BookShopSortView;
import eldara.business.bookshop.presentation.view.widget.BookShopThemeView;

public class BookShopAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * Holds BookShopModelEntity objects, BookShopRankEntity arrays or any other object.
     * getItemViewType decides which holder each one gets.
     */
    private List<Object> items;

    private BookShopClickListener clickListener;
    /**
     * The listener is read when a like click happens, not at bind time, so setting or replacing it
     * later still affects rows that are already bound.
     */
    public void setClickListener(BookShopClickListener clickListener){
        this.clickListener = clickListener;
    }

    public BookShopAdapter(Context context){
        this.context = context;
        items = new LinkedList<>();
    }

    public void setItems(List<Object> list){
        // A null list leaves the current items and display as they were. Otherwise the contents
        // are copied, so later changes to the caller's list are not seen.
        if(list != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShopViewHolder(parent,viewType);
    }

    public BaseShopViewHolder createShopViewHolder(ViewGroup parent, int viewType) {

        BaseShopViewHolder shopViewHolder;
        // Type numbers come from getItemViewType: 1 is like, 4 rank, 3 sort, 2 theme and 5 banner.
        // Any other value, 0 included, gets the OtherViewHolder, which hides itself.
        if(viewType == 1){
            View view = LayoutInflater.from(context).inflate(R.layout.item_like_contain,parent,false);
            shopViewHolder = new LikeViewHolder(context,view);
        }else if(viewType == 4){
            View view = LayoutInflater.from(context).inflate(R.layout.item_rank_contain,parent,false);
            shopViewHolder = new RankViewHolder(context,view);
        }else if(viewType == 3){
            View view = LayoutInflater.from(context).inflate(R.layout.item_sort_contian,parent,false);
            shopViewHolder = new SortViewHolder(context,view);
        }else if(viewType == 2){
            View view = LayoutInflater.from(context).inflate(R.layout.item_theme_contain,parent,false);
            shopViewHolder = new ThemeViewHolder(context,view);
        }else if(viewType == 5) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner_contain,parent,false);
            // Each type-5 creation gets its own holder. The latest one is stored, so
            // setBannerPlaying reaches it.
            bannerHolder = new BannerViewHolder(context,view);
            shopViewHolder = bannerHolder;
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.item_other_contain,parent,false);
            shopViewHolder = new OtherViewHolder(context,view);
        }
        return shopViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createShopViewHolder returns only BaseShopViewHolder subclasses.
        // bind is called through the raw type, so the item's class must match what the holder
        // chosen for its view type expects.
        bindViewHolder((BaseShopViewHolder)holder,position);
    }

    public void bindViewHolder(BaseShopViewHolder viewHolder,int position){
        if(viewHolder != null){
            viewHolder.bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0 ;
    }

    @Override
    public int getItemViewType(int position) {
        // A rank section is recognised by being a BookShopRankEntity array. A model entity is
        // classified by its type string; for example, type "classify" yields 3 and gets a
        // SortViewHolder. An unknown string, a null type or any other object gives 0.
        Object object = items.get(position);
        if(object instanceof BookShopRankEntity[]){
            return 4;
        }else if(object instanceof BookShopModelEntity){
            BookShopModelEntity data = (BookShopModelEntity)object;
            String type = data.type;
            if("guessYouLike".equals(type)){
                return 1;
            }else if("topicBooksRec".equals(type)){
                return 2;
            }else if("classify".equals(type)){
                return 3;
            }else if("swiper".equals(type)){
                return 5;
            }else {
                return 0;
            }
        }else {
            return 0;
        }
    }

    /**
     * These holders are inner, non-static classes so they can reach the adapter's clickListener. T
     * is the item class that the matching view type delivers.
     */
    abstract class BaseShopViewHolder<T> extends RecyclerView.ViewHolder{

        protected Context context;
        public BaseShopViewHolder(Context context,View itemView) {
            super(itemView);
            this.context = context;
        }

        abstract void bind(T object);
    }

    /**
     * 仅对banner对象设置状态，以控制banner的轮播
     */

    private BannerViewHolder bannerHolder;
    /**
     * Does nothing until a type-5 holder has been created. Only the last stored holder is
     * affected, so earlier banner holders keep their state.
     */
    public void setBannerPlaying(boolean playing){
        if(bannerHolder != null){
            if(playing){
                bannerHolder.start();
            }else{
                bannerHolder.stop();
            }
        }
    }

    class BannerViewHolder extends BaseShopViewHolder<BookShopModelEntity>{

        private final BookShopBannerView bannerView;
        private String lastJson = "";
        BannerViewHolder(Context context,View itemView) {
            super(context,itemView);
            bannerView = (BookShopBannerView) itemView.findViewById(R.id.book_shop_item_banner);
        }

        @Override
        void bind(BookShopModelEntity data) {
            // The entity is serialised to JSON only to compare content. If it equals the last
            // bound JSON, the banner is left alone, so rebinding the same data does not reset it.
            String json = JSON.toJSONString(data);
            if(bannerView != null && !lastJson.equals(json)){
                lastJson = json;
                bannerView.setBookShopBannerEntity(data);
            }
        }

        public void stop(){
            if(bannerView != null){
                bannerView.stopAutoPlay();
            }
        }
        public void start(){
            // Auto play starts only when the banner view reports itself attached, while stop has
            // no such check.
            if(bannerView != null && bannerView.attached){
                bannerView.startAutoPlay();
            }
        }
    }

    class LikeViewHolder extends BaseShopViewHolder<BookShopModelEntity>{

        private BookShopLikeView likeView;
        public LikeViewHolder(Context context,View itemView) {
            super(context,itemView);
            likeView = (BookShopLikeView)itemView.findViewById(R.id.item_like);
        }

        @Override
        void bind(final BookShopModelEntity entity) {
            if(likeView != null && entity != null){
                likeView.setBookShopModelEntity(entity);
                // A new listener is set on every bind and replaces the old one, so a click reports
                // the entity currently bound to this row.
                likeView.setChangeLikeBookListener(new BookShopLikeView.ChangeLikeBookListener() {
                    @Override
                    public void onChangeLikeBook(BookShopLikeView view) {
                        if(BookShopAdapter.this.clickListener != null){
                            BookShopAdapter.this.clickListener.onLikeClick(view,entity);
                        }
                    }
                });
            }
        }
    }

    class RankViewHolder extends BaseShopViewHolder<BookShopRankEntity[]>{

        private BookShopRankView rankView;
        public RankViewHolder(Context context,View itemView) {
            super(context,itemView);
            rankView = (BookShopRankView)itemView.findViewById(R.id.item_rank);
        }

        @Override
        void bind(BookShopRankEntity[] object) {
            rankView.setBookShopRankEntity(object);
        }
    }

    class ThemeViewHolder extends BaseShopViewHolder<BookShopModelEntity>{

        private BookShopThemeView themeView;
        public ThemeViewHolder(Context context,View itemView) {
            super(context,itemView);
            themeView = (BookShopThemeView)itemView.findViewById(R.id.item_theme);
        }

        @Override
        void bind(BookShopModelEntity object) {
            if(themeView != null){
                themeView.setBookShopModeEntity(object);
            }
        }
    }

    class SortViewHolder extends BaseShopViewHolder<BookShopModelEntity>{

        private BookShopSortView sortView;
        public SortViewHolder(Context context,View itemView) {
            super(context,itemView);
            sortView = (BookShopSortView) itemView.findViewById(R.id.item_sort);
        }

        @Override
        void bind(BookShopModelEntity object) {
            if(sortView != null){
                sortView.setBookShopModelEntity(object);
            }
        }
    }

    class OtherViewHolder extends BaseShopViewHolder<Object>{

        public OtherViewHolder(Context context,View itemView) {
            super(context,itemView);
        }

        @Override
        void bind(Object object) {
            // Unrecognised items are bound by collapsing the row to GONE, so they take up no
            // space.
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the like view and the entity of the row whose like action fired.
     */
    public interface BookShopClickListener{
        void onLikeClick(BookShopLikeView likeView,BookShopModelEntity entity);
    }
}
