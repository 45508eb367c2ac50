/*
 * Lays out a message bubble: an optional name view, an optional reply view and the main text view
 * are stacked down from the top-left padding corner, and the slave view is pinned to the
 * bottom-right corner. onAttachedToWindow resolves the four children from the styleable
 * attributes. Until the main and slave views are found, measure and layout keep plain
 * RelativeLayout behaviour. onMeasure stores margin-inclusive child sizes in fields and picks a
 * bubble size, so the slave either shares the last text line or gets its own row below it.
 * onLayout uses those stored heights as vertical offsets, so it relies on measure having run
 * first.
 */
package utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderen.familylocator.R;

public class MessageOther extends RelativeLayout {

	/**
	 * Holds the XML attributes from the two-argument constructor until the first attach reads and
	 * releases them.
	 */
	private TypedArray styledAttributes;
	private TextView viewName, viewPartMain;
	private View viewPartSlave, viewReply;

	private RelativeLayout.LayoutParams viewNameLayoutParams,
			viewPartMainLayoutParams, viewPartSlaveLayoutParams,
			viewReplyLayoutParams;

	/**
	 * Margin-inclusive sizes written by onMeasure and read by onLayout; the name and reply sizes
	 * are reset to 0 when that view is absent or GONE, so they drop out of the stacking.
	 */
	private int viewNameHeight = 0, viewNameWidth = 0, viewPartMainHeight = 0,
			viewPartMainWidth = 0, viewPartSlaveHeight = 0,
			viewPartSlaveWidth = 0, viewReplyHeight = 0, viewReplyWidth = 0;

	public MessageOther(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only view ids are read from these attributes, and only at attach time, because children
		// inflated from XML are added after this constructor returns.
		styledAttributes = context.obtainStyledAttributes(attrs,
				R.styleable.MessageOther, 0, 0);
	}

	public MessageOther(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// With the context-only constructor styledAttributes is null, so the child fields stay null,
		// and measure and layout keep RelativeLayout's own result. After the first attach it is
		// also null, and the child fields keep the views resolved then.
		if (styledAttributes == null) {
			return;
		}
		try {

			// Attribute index 1 is the main text, 2 the slave, 3 the reply and 0 the name. A
			// missing attribute gives -1 (View.NO_ID), for which findViewById returns null. If the
			// main or name view is not a TextView, the cast throws and the catch prints it; fields
			// not yet assigned keep their values.
			this.viewPartMain = (TextView) this.findViewById(styledAttributes
					.getResourceId(1, -1));
			this.viewPartSlave = this.findViewById(
							styledAttributes
									.getResourceId(2,
											-1));
			this.viewReply = this.findViewById(
							styledAttributes
									.getResourceId(3,
											-1));
			this.viewName = (TextView) this.findViewById(styledAttributes
					.getResourceId(0,
							-1));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Recycling in finally releases the array whether or not a lookup failed, and clearing
			// the field makes every later attach skip the lookups.
			styledAttributes.recycle();
			styledAttributes = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Without both a main and a slave view, the custom placement is skipped and
		// RelativeLayout's positions stand.
		if (viewPartMain == null || viewPartSlave == null) {
			return;
		}

		// Layout the name view.
		if (viewName != null && viewName.getVisibility() != View.GONE) {
			// The name keeps the size RelativeLayout gave it; only its position is moved to the
			// top-left padding corner.
			viewName.layout(getPaddingLeft(), getPaddingTop(),
					getPaddingLeft() + viewName.getWidth(), getPaddingTop()
							+ viewName.getHeight());
		}

		// Layout the reply view.
		if (viewReply != null && viewReply.getVisibility() != View.GONE) {
			// The offset viewNameHeight is 0 when the name is absent or GONE, so the reply then
			// starts at the top padding.
			viewReply.layout(getPaddingLeft(), getPaddingTop() + viewNameHeight,
					viewReply.getWidth() + getPaddingLeft(), viewNameHeight
							+ viewReply.getHeight() + getPaddingTop());
		}

		// Layout the main part of the message.
		viewPartMain.layout(getPaddingLeft(),
				getPaddingTop() + viewReplyHeight + viewNameHeight,
				viewPartMain.getWidth() + getPaddingLeft(), viewNameHeight
						+ viewReplyHeight + viewPartMain.getHeight()
						+ getPaddingTop());

		// The slave's corner is computed in this view's own coordinates, where right - left is its
		// width. For example, width 300, right padding 8 and slave width 60 put the slave between
		// x 232 and 292, resting on the bottom padding.
		viewPartSlave.layout(right - left - viewPartSlaveWidth
				- getPaddingRight(), bottom - top - getPaddingBottom()
				- viewPartSlaveHeight, right - left - getPaddingRight(), bottom
				- top - getPaddingBottom());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This first RelativeLayout pass measures the children, which supplies the measured sizes,
		// line count and text Layout read below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// With no usable width (size 0 or less), the dimensions from the first pass stand.
		if (viewPartMain == null || viewPartSlave == null || widthSize <= 0) {
			return;
		}

		// Starts as the room available for content, then is overwritten with the content width
		// chosen by whichever branch below runs.
		int maxWidthMinusPadding = widthSize - getPaddingLeft()
				- getPaddingRight();
		int maxHeightMinusPadding = 0;

		viewPartMainLayoutParams = (RelativeLayout.LayoutParams) viewPartMain
				.getLayoutParams();
		viewPartMainWidth = viewPartMain.getMeasuredWidth()
				+ viewPartMainLayoutParams.leftMargin
				+ viewPartMainLayoutParams.rightMargin;
		viewPartMainHeight = viewPartMain.getMeasuredHeight()
				+ viewPartMainLayoutParams.topMargin
				+ viewPartMainLayoutParams.bottomMargin;

		viewPartSlaveLayoutParams = (RelativeLayout.LayoutParams) viewPartSlave
				.getLayoutParams();
		viewPartSlaveWidth = viewPartSlave.getMeasuredWidth()
				+ viewPartSlaveLayoutParams.leftMargin
				+ viewPartSlaveLayoutParams.rightMargin;
		viewPartSlaveHeight = viewPartSlave.getMeasuredHeight()
				+ viewPartSlaveLayoutParams.topMargin
				+ viewPartSlaveLayoutParams.bottomMargin;

		// Get the width and height the reply view.
		if (viewReply != null && viewReply.getVisibility() != View.GONE) {
			viewReplyLayoutParams = (RelativeLayout.LayoutParams) viewReply
					.getLayoutParams();
			viewReplyWidth = viewReply.getMeasuredWidth()
					+ viewReplyLayoutParams.leftMargin
					+ viewReplyLayoutParams.rightMargin;
			viewReplyHeight = viewReply.getMeasuredHeight()
					+ viewReplyLayoutParams.topMargin
					+ viewReplyLayoutParams.bottomMargin;
		} else {
			viewReplyWidth = 0;
			viewReplyHeight = 0;
		}

		if (viewName != null && viewName.getVisibility() != View.GONE) {
			viewNameLayoutParams = (RelativeLayout.LayoutParams) viewName
					.getLayoutParams();
			viewNameWidth = viewName.getMeasuredWidth()
					+ viewNameLayoutParams.leftMargin
					+ viewNameLayoutParams.rightMargin;
			viewNameHeight = viewName.getMeasuredHeight()
					+ viewNameLayoutParams.topMargin
					+ viewNameLayoutParams.bottomMargin;
		} else {
			viewNameWidth = 0;
			viewNameHeight = 0;
		}

		// Check line and line width.
		int lineCount = viewPartMain.getLineCount();
		// Width of the last text line, used to test whether the slave fits beside it; it stays 0
		// when there is no line, and the Layout is not read then.
		float lastLineWidth = 0;
		if (lineCount > 0) {
			lastLineWidth = viewPartMain.getLayout().getLineWidth(
					lineCount - 1);
		}

		int combineWidth = 0;
		int combineHeight = 0;

		// More than one line.
		if (lineCount > 1) {
			// The last line plus the slave is narrower than the widest stacked child (raw measured
			// widths), so the slave fits in the empty space right of the last line. The bubble
			// takes the widest margin-inclusive width, with no cap at the available room, and adds
			// no height for the slave.
			if (lastLineWidth + viewPartSlaveWidth < Math.max(Math.max(
					viewPartMain.getMeasuredWidth(),
					viewReply == null ? 0 : viewReply.getMeasuredWidth()),
					viewName == null ? 0 : viewName.getMeasuredWidth())) {
				maxWidthMinusPadding = Math.max(
						Math.max(viewPartMainWidth, viewReplyWidth),
						viewNameWidth);
				maxHeightMinusPadding = viewNameHeight + viewReplyHeight
						+ viewPartMainHeight;

				combineWidth = maxWidthMinusPadding + getPaddingLeft()
						+ getPaddingRight();
				combineHeight = maxHeightMinusPadding + getPaddingTop()
						+ getPaddingBottom();
			} else if (lastLineWidth + viewPartSlaveWidth >= maxWidthMinusPadding) {
				// Reached when the slave does not fit beside the last line and the two together
				// reach the available room. The slave gets its own row, so its height is added,
				// and the width is capped at the room.
				maxWidthMinusPadding = Math.min(
						Math.max(Math.max(viewPartMainWidth, viewReplyWidth),
								viewNameWidth), maxWidthMinusPadding);
				maxHeightMinusPadding = viewNameHeight + viewReplyHeight
						+ viewPartMainHeight + viewPartSlaveHeight;

				combineWidth = maxWidthMinusPadding + getPaddingLeft()
						+ getPaddingRight();
				combineHeight = maxHeightMinusPadding + getPaddingTop()
						+ getPaddingBottom();
			} else {
				maxWidthMinusPadding = Math.min(
						Math.max(
								Math.max(viewPartMainWidth + viewPartSlaveWidth
										+ 10, viewReplyWidth), viewNameWidth),
						maxWidthMinusPadding);
				maxHeightMinusPadding = viewNameHeight + viewReplyHeight
						+ viewPartMainHeight;

				combineWidth = maxWidthMinusPadding + getPaddingLeft()
						+ getPaddingRight();
				combineHeight = maxHeightMinusPadding + getPaddingTop()
						+ getPaddingBottom();
			}
		} else { // Single line or no text.
			// A single line that cannot sit next to the slave. For example, main 250 plus slave 60
			// is 310, which reaches a room of 300, so the slave drops to its own row and its
			// height is added.
			if (lineCount == 1
					&& viewPartMainWidth + viewPartSlaveWidth >= maxWidthMinusPadding) {
				maxWidthMinusPadding = Math.min(
						Math.max(Math.max(viewPartMainWidth, viewReplyWidth),
								viewNameWidth), maxWidthMinusPadding);
				maxHeightMinusPadding = viewNameHeight + viewReplyHeight
						+ viewPartMainHeight + viewPartSlaveHeight;

				combineWidth = maxWidthMinusPadding + getPaddingLeft()
						+ getPaddingRight();
				combineHeight = maxHeightMinusPadding + getPaddingTop()
						+ getPaddingBottom();
			}

			else {
				// A single line that fits beside the slave, or no text at all (line count 0). For
				// example, main 100 and slave 60 give min(170, room), with no added height.
				maxWidthMinusPadding = Math.min(
						Math.max(
								Math.max(viewPartMainWidth + viewPartSlaveWidth
										+ 10, viewReplyWidth), viewNameWidth),
						maxWidthMinusPadding);
				maxHeightMinusPadding = viewNameHeight + viewReplyHeight
						+ viewPartMainHeight;

				combineWidth = maxWidthMinusPadding + getPaddingLeft()
						+ getPaddingRight();
				combineHeight = maxHeightMinusPadding + getPaddingTop()
						+ getPaddingBottom();
			}
		}

		// The RelativeLayout pass that follows uses EXACTLY specs, so it re-measures the children
		// against the chosen bubble size and ends with that same size.
		setMeasuredDimension(combineWidth, combineHeight);
		super.onMeasure(
				MeasureSpec
						.makeMeasureSpec(combineWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(combineHeight, MeasureSpec.EXACTLY));
	}
}
