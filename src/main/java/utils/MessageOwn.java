/*
 * Lays out a message bubble whose optional private view, optional reply view and main text view
 * are stacked down from the top-left padding corner, with the slave view pinned to the
 * bottom-right corner. Children are looked up by id from the styleable attributes on attach.
 * onMeasure stores margin-inclusive child sizes and chooses a bubble size that either lets the
 * slave share the last text line or gives it a row of its own. onLayout reads the stored private
 * and reply heights as offsets, so it depends on a preceding measure. Until the main and slave
 * views are resolved, both overrides leave RelativeLayout's own result in place.
 */
package utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderen.familylocator.R;

public class MessageOwn extends RelativeLayout {

	/**
	 * Attributes from the two-argument constructor, kept only until an attach resolves the child
	 * ids.
	 */
	private TypedArray styledAttributes;
	private TextView viewPartMain;
	private View viewPartSlave, viewPrivate, viewReply;

	private RelativeLayout.LayoutParams viewPartMainLayoutParams,
			viewPartSlaveLayoutParams, viewPrivateLayoutParams,
			viewReplyLayoutParams;

	/**
	 * Margin-inclusive sizes filled in by onMeasure; the private and reply entries are 0 whenever
	 * that view is absent or GONE, which removes it from the vertical offsets in onLayout.
	 */
	private int viewPartMainHeight = 0, viewPartMainWidth = 0,
			viewPartSlaveHeight = 0, viewPartSlaveWidth = 0,
			viewPrivateHeight = 0, viewPrivateWidth = 0, viewReplyHeight = 0,
			viewReplyWidth = 0;

	public MessageOwn(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only ids are taken from these attributes, later at attach time, since XML children are
		// added after the constructor has run.
		styledAttributes = context.obtainStyledAttributes(attrs,
				R.styleable.MessageOwn, 0, 0);
	}

	public MessageOwn(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// With the context-only constructor styledAttributes is null, and it is released after the
		// first attach. The fields then keep their values; while null, measure and layout keep
		// RelativeLayout's result.
		if (styledAttributes == null) {
			return;
		}
		try {

			// Index 0 is the main text, 1 the slave, 3 the reply and 2 the private view. An absent
			// attribute gives -1 (View.NO_ID), and findViewById returns null for it.
			this.viewPartMain = (TextView) this.findViewById(styledAttributes
					.getResourceId(0, -1));
			this.viewPartSlave = this.findViewById(
							styledAttributes
									.getResourceId(1,
											-1));
			this.viewReply = this.findViewById(
							styledAttributes
									.getResourceId(3,
											-1));
			this.viewPrivate = this.findViewById(
							styledAttributes
									.getResourceId(2,
											-1));
			// Recycling sits inside the try, so it happens only when all four lookups succeed.
			// After an exception, such as a failed TextView cast, the array is kept and the next
			// attach repeats the lookups.
			styledAttributes.recycle();
			styledAttributes = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Both the main and slave views are needed for the custom placement; without them
		// RelativeLayout's positions are kept.
		if (viewPartMain == null || viewPartSlave == null) {
			return;
		}

		// Layout the private part.
		if (viewPrivate != null && viewPrivate.getVisibility() != View.GONE) {
			// The private view is pinned to the top-left padding corner at the size RelativeLayout
			// already gave it.
			viewPrivate.layout(getPaddingLeft(), getPaddingTop(),
					viewPrivate.getWidth() + getPaddingLeft(),
					viewPrivate.getHeight() + getPaddingTop());
		}

		// Layout the reply part.
		if (viewReply != null && viewReply.getVisibility() != View.GONE) {
			// viewPrivateHeight is 0 when the private view is absent or GONE, so the reply then
			// sits right at the top padding.
			viewReply.layout(getPaddingLeft(), getPaddingTop()
					+ viewPrivateHeight,
					viewReply.getWidth() + getPaddingLeft(), viewPrivateHeight
							+ viewReply.getHeight() + getPaddingTop());
		}

		// Layout the main part of the message.
		viewPartMain.layout(getPaddingLeft(),
				getPaddingTop() + viewReplyHeight + viewPrivateHeight,
				viewPartMain.getWidth() + getPaddingLeft(), viewPrivateHeight
						+ viewReplyHeight + viewPartMain.getHeight()
						+ getPaddingTop());

		// Coordinates are relative to this view: right - left is its width and bottom - top its
		// height. For example, height 120, bottom padding 6 and slave height 20 place the slave
		// between y 94 and 114.
		viewPartSlave.layout(right - left - viewPartSlaveWidth
				- getPaddingRight(), bottom - top - getPaddingBottom()
				- viewPartSlaveHeight, right - left - getPaddingRight(), bottom
				- top - getPaddingBottom());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass measures every child, giving the measured sizes, line count and text
		// Layout used below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// If the width size is 0 or less, the size from the first pass is kept.
		if (viewPartMain == null || viewPartSlave == null || widthSize <= 0) {
			return;
		}

		// The available content room, later replaced by the content width chosen below.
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

		// Get the width and height of the reply view.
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

		if (viewPrivate != null && viewPrivate.getVisibility() != View.GONE) {
			viewPrivateLayoutParams = (RelativeLayout.LayoutParams) viewPrivate
					.getLayoutParams();
			viewPrivateWidth = viewPrivate.getMeasuredWidth()
					+ viewPrivateLayoutParams.leftMargin
					+ viewPrivateLayoutParams.rightMargin;
			viewPrivateHeight = viewPrivate.getMeasuredHeight()
					+ viewPrivateLayoutParams.topMargin
					+ viewPrivateLayoutParams.bottomMargin;
		} else {
			viewPrivateWidth = 0;
			viewPrivateHeight = 0;
		}

		// Check lines and line width.
		int lineCount = viewPartMain.getLineCount();
		// Stays 0 when the text has no lines; the Layout is only read when there is at least one
		// line.
		float lastLineWidth = 0;
		if (lineCount > 0) {
			lastLineWidth = viewPartMain.getLayout().getLineWidth(
					lineCount - 1);
		}

		int combineWidth = 0;
		int combineHeight = 0;

		// More than one line.
		if (lineCount > 1) {
			// The slave fits in the gap right of the last line when the last line plus the slave
			// is narrower than the widest of the main, reply and private measured widths. The
			// bubble then uses the widest margin-inclusive width, without capping it at the room,
			// and adds no slave height.
			if (lastLineWidth + viewPartSlaveWidth < Math.max(Math.max(
					viewPartMain.getMeasuredWidth(),
					viewReply == null ? 0 : viewReply.getMeasuredWidth()),
					viewPrivate == null ? 0 : viewPrivate.getMeasuredWidth())) {
				maxWidthMinusPadding = Math.max(
						Math.max(viewPartMainWidth, viewReplyWidth),
						viewPrivateWidth);
				maxHeightMinusPadding = viewPrivateHeight + viewReplyHeight
						+ viewPartMainHeight;

				combineWidth = maxWidthMinusPadding + getPaddingLeft()
						+ getPaddingRight();
				combineHeight = maxHeightMinusPadding + getPaddingTop()
						+ getPaddingBottom();
			} else if (lastLineWidth + viewPartSlaveWidth >= maxWidthMinusPadding) {
				// The slave cannot share the last line and the two together reach the room: the
				// slave takes its own row, adding its height, and the width is capped at the room.
				maxWidthMinusPadding = Math.min(
						Math.max(Math.max(viewPartMainWidth, viewReplyWidth),
								viewPrivateWidth), maxWidthMinusPadding);
				maxHeightMinusPadding = viewPrivateHeight + viewReplyHeight
						+ viewPartMainHeight + viewPartSlaveHeight;

				combineWidth = maxWidthMinusPadding + getPaddingLeft()
						+ getPaddingRight();
				combineHeight = maxHeightMinusPadding + getPaddingTop()
						+ getPaddingBottom();
			} else {
				maxWidthMinusPadding = Math.min(
						Math.max(
								Math.max(viewPartMainWidth + viewPartSlaveWidth
										+ 10, viewReplyWidth), viewPrivateWidth),
						maxWidthMinusPadding);
				maxHeightMinusPadding = viewPrivateHeight + viewReplyHeight
						+ viewPartMainHeight;

				combineWidth = maxWidthMinusPadding + getPaddingLeft()
						+ getPaddingRight();
				combineHeight = maxHeightMinusPadding + getPaddingTop()
						+ getPaddingBottom();
			}
		} else { // Single line or no text.
			// A single line too wide to sit beside the slave. For example, main 290 plus slave 50
			// is 340, which reaches a room of 320, so the slave moves below and its height is
			// added.
			if (lineCount == 1
					&& viewPartMainWidth + viewPartSlaveWidth >= maxWidthMinusPadding) {
				maxWidthMinusPadding = Math.min(
						Math.max(Math.max(viewPartMainWidth, viewReplyWidth),
								viewPrivateWidth), maxWidthMinusPadding);
				maxHeightMinusPadding = viewPrivateHeight + viewReplyHeight
						+ viewPartMainHeight + viewPartSlaveHeight;

				combineWidth = maxWidthMinusPadding + getPaddingLeft()
						+ getPaddingRight();
				combineHeight = maxHeightMinusPadding + getPaddingTop()
						+ getPaddingBottom();
			}

			else {
				// A single line that fits beside the slave, or no text (line count 0). For
				// example, main 120 and slave 50 give min(180, room), with no extra height.
				maxWidthMinusPadding = Math.min(
						Math.max(
								Math.max(viewPartMainWidth + viewPartSlaveWidth
										+ 10, viewReplyWidth), viewPrivateWidth),
						maxWidthMinusPadding);
				maxHeightMinusPadding = viewPrivateHeight + viewReplyHeight
						+ viewPartMainHeight;

				combineWidth = maxWidthMinusPadding + getPaddingLeft()
						+ getPaddingRight();
				combineHeight = maxHeightMinusPadding + getPaddingTop()
						+ getPaddingBottom();
			}
		}

		// The following RelativeLayout pass is given EXACTLY specs, so the children are
		// re-measured inside the chosen bubble and the final size matches it.
		setMeasuredDimension(combineWidth, combineHeight);
		super.onMeasure(
				MeasureSpec
						.makeMeasureSpec(combineWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(combineHeight, MeasureSpec.EXACTLY));
	}
}
