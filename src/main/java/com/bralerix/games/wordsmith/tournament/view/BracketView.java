/*
 * Lays out a binary tree of match views as a bracket. setRootNode adds every node's view as a
 * child; onMeasure sizes one column per round from the widest child and one row per leaf from the
 * tallest; onLayout walks the tree children first, placing leaves top to bottom through the shared
 * mNextLeafTop cursor and each parent at the centre of its children. dispatchDraw then joins each
 * child to its parent with lines using the centres that layout stored, so the lines are right only
 * after a layout pass.
 */
package com.bralerix.games.wordsmith.tournament.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a tree of matches round by round: the leaves in the first column, each parent centred
 * beside its children in the next column, joined to them by lines.
 */
public class BracketView extends ViewGroup {

	public static class BracketNode {
		private View mView;
		private BracketNode mLeftChild;
		private BracketNode mRightChild;
		/**
		 * Vertical centre of this node's view in the bracket's coordinates; written by layoutNode,
		 * read by drawLines.
		 */
		private int mCenterY;

		public BracketNode(Context context) {
		}

		public View getView() {
			return mView;
		}

		public void setView(View view) {
			mView = view;
		}

		public BracketNode getLeftChild() {
			return mLeftChild;
		}

		public void setLeftChild(BracketNode leftChild) {
			mLeftChild = leftChild;
		}

		public BracketNode getRightChild() {
			return mRightChild;
		}

		public void setRightChild(BracketNode rightChild) {
			mRightChild = rightChild;
		}

		/**
		 * The number of rounds from this node down to its deepest leaf, this one included.
		 */
		public int getMaxDepth() {
			// A leaf gives 1; a root with two leaf children gives 1 + max(1, 1) = 2.
			int left = mLeftChild == null ? 0 : mLeftChild.getMaxDepth();
			int right = mRightChild == null ? 0 : mRightChild.getMaxDepth();
			return 1 + Math.max(left, right);
		}

		/**
		 * A node with children counts only its children's leaves, not itself; a root with two
		 * leaves gives 2.
		 */
		private int getLeafCount() {
			if (mLeftChild == null && mRightChild == null)
				return 1;
			return (mLeftChild == null ? 0 : mLeftChild.getLeafCount())
					+ (mRightChild == null ? 0 : mRightChild.getLeafCount());
		}
	}

	private BracketNode mRootNode;
	private int mGap;
	/**
	 * Top of the row the next leaf takes; reset by onLayout and advanced by one row per leaf.
	 */
	private int mNextLeafTop;
	private Paint mLinePaint = new Paint();

	public BracketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mGap = (int)(16 * density);
		mLinePaint.setColor(Color.GRAY);
		mLinePaint.setStrokeWidth(2 * density);
	}

	public void setRootNode(BracketNode rootNode) {
		mRootNode = rootNode;
		// Old views are removed first, since a view already in this group cannot be added again.
		removeAllViews();
		addNodeViews(rootNode);
		requestLayout();
		invalidate();
	}

	private void addNodeViews(BracketNode node) {
		if (node != null) {
			// Each node needs its view set before this call.
			addView(node.getView());
			addNodeViews(node.getLeftChild());
			addNodeViews(node.getRightChild());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with no limit so each takes its natural size; the largest sets one
		// cell size for all.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int nodeWidth = 0;
		int nodeHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, unspecified, unspecified);
			nodeWidth = Math.max(nodeWidth, child.getMeasuredWidth());
			nodeHeight = Math.max(nodeHeight, child.getMeasuredHeight());
		}
		int width = 0;
		int height = 0;
		if (mRootNode != null) {
			// Example: 3 rounds, cells 100 wide and 40 high, gap 16, 4 leaves give width 3 * (100
			// + 32) = 396 and height 4 * 56 + 16 = 240.
			width = mRootNode.getMaxDepth() * (nodeWidth + 2 * mGap);
			height = mRootNode.getLeafCount() * (nodeHeight + mGap) + mGap;
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mRootNode != null) {
			// the columns and the leaves' rows share out the whole size of the view
			int rounds = mRootNode.getMaxDepth();
			// The gap above the first row is taken once; 240 high with 4 leaves gives rows of (240
			// - 16) / 4 = 56.
			int leafHeight = (b - t - mGap) / mRootNode.getLeafCount();
			mNextLeafTop = mGap;
			// The root goes in the last column, counting down per level, so only the deepest
			// leaves reach column 0 and a shallower leaf stays further right.
			layoutNode(mRootNode, rounds - 1, (r - l) / rounds, leafHeight);
		}
	}

	private void layoutNode(BracketNode node, int column, int columnWidth, int leafHeight) {
		BracketNode left = node.getLeftChild();
		BracketNode right = node.getRightChild();
		// Children go first so their centres exist before the parent uses them, and left before
		// right so leaves fill rows top to bottom.
		if (left != null)
			layoutNode(left, column - 1, columnWidth, leafHeight);
		if (right != null)
			layoutNode(right, column - 1, columnWidth, leafHeight);

		if (left == null && right == null) {
			// Centre of the row less its gap: top 16, row 56 gives 16 + 20 = 36, and the next leaf
			// starts at 72.
			node.mCenterY = mNextLeafTop + (leafHeight - mGap) / 2;
			mNextLeafTop += leafHeight;
		} else if (left == null || right == null) {
			// A single child keeps its parent on the same level, so the joining line is straight.
			node.mCenterY = (left == null ? right : left).mCenterY;
		} else {
			node.mCenterY = (left.mCenterY + right.mCenterY) / 2;
		}

		View v = node.getView();
		// The view is centred across its column.
		int x = column * columnWidth + (columnWidth - v.getMeasuredWidth()) / 2;
		int y = node.mCenterY - v.getMeasuredHeight() / 2;
		v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Lines are drawn before the children so the views cover them.
		drawLines(canvas, mRootNode);
		super.dispatchDraw(canvas);
	}

	private void drawLines(Canvas canvas, BracketNode node) {
		if (node == null)
			return;
		for (BracketNode child : new BracketNode[] { node.getLeftChild(), node.getRightChild() }) {
			if (child != null) {
				// Each link is three strokes: from the child's right edge to the midpoint, down or
				// up to the parent's centre, then on to the parent's left edge.
				float start = child.getView().getRight();
				float end = node.getView().getLeft();
				float middle = (start + end) / 2;
				canvas.drawLine(start, child.mCenterY, middle, child.mCenterY, mLinePaint);
				canvas.drawLine(middle, child.mCenterY, middle, node.mCenterY, mLinePaint);
				canvas.drawLine(middle, node.mCenterY, end, node.mCenterY, mLinePaint);
				drawLines(canvas, child);
			}
		}
	}
}
