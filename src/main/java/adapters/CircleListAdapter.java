/*
 * Lists circles by group name, each with a bullet in front, in rows that reuse their views through
 * a ViewHolder stored in the row's tag. The row's check box is hidden on every bind. Counts and
 * items come from the list passed to the constructor, which is also handed to ArrayAdapter.
 */
package adapters;

import DataTypes.FetchCircle;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import java.util.ArrayList;
import java.util.List;

public class CircleListAdapter extends ArrayAdapter<FetchCircle> {

    private final List<FetchCircle> arrayListBigger;
	private final Context context;
	private final List<FetchCircle> menuItems;

	public CircleListAdapter(Context context, int textViewResourceId, List<FetchCircle> arrayListBigger) {
        super(context, textViewResourceId, arrayListBigger);
        this.arrayListBigger = arrayListBigger;
		// menuItems is a copy of the list taken at construction, so later changes to the caller's
		// list are not reflected in it.
		menuItems =new ArrayList<>();
		menuItems.addAll(this.arrayListBigger);
        this.context = context;
    }

    @Override
    public int getCount() {return arrayListBigger.size();}

    @Override
    public FetchCircle getItem(int position) {
        return arrayListBigger.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
	@TargetApi(9)
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        FetchCircle grpInfo = arrayListBigger.get(position);
        
        TextView name;
        CheckBox checkBox;
        
		// The inflater is fetched from the context on every call, recycled rows included.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if(convertView==null){
        	convertView = inflater.inflate(R.layout.item_categry, parent, false);
        	name = (TextView)convertView.findViewById(R.id.name);
        	checkBox = (CheckBox)convertView.findViewById(R.id.check_box);	
        	convertView.setTag(new ViewHolder(name, checkBox));
		}else{
			ViewHolder holder = (ViewHolder) convertView.getTag();
			checkBox = holder.getCheckBox();
			name = holder.getName();

		}
        
            // Hidden on every bind, so a recycled row never shows its check box.
            checkBox.setVisibility(View.GONE);
            name.setText("\u2022 "+grpInfo.getGroupName());

        return convertView;
    }
    
    
    /*********** Holder class for the inflated row views ***********/
   public class ViewHolder{

	   private final TextView name;
	   private final CheckBox checkBox;

		public ViewHolder(TextView name, CheckBox checkBox) {
			this.name = name;
			this.checkBox = checkBox;
		}
		public CheckBox getCheckBox() {
			return checkBox;
		}
		public TextView getName() {
			return name;
		}
    }

}
