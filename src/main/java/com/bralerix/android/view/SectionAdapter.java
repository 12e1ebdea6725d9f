/*
 * Flattens several adapters into one list. A section with rows takes its row count plus two
 * positions, a header before the rows and a footer after them; an empty section takes none. locate
 * turns a list position into a section index and an offset, where -1 is the header and the row
 * count is the footer. View types 0 and 1 are header and footer, and each section's own types are
 * shifted past those of earlier sections. The shared observer reports any change in a section
 * adapter as a change of the whole list.
 */
package com.bralerix.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of sections, each showing a header with its title, the rows of its own adapter
 * and a footer. A section whose adapter has no rows shows nothing.
 */
public class SectionAdapter extends BaseAdapter {

	/**
	 * Header and footer view types; section row types start at 2.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_FOOTER = 1;

	/**
	 * A row of a section: the section's id and the row's position in the section's adapter.
	 */
	public static class IndexPath {
		/**
		 * Holds a section index when built by locate, but a section id when returned by
		 * getIndexPathForPosition.
		 */
		private int mSection;
		private int mPosition;

		IndexPath(int section, int position) {
			mSection = section;
			mPosition = position;
		}

		public int getSection() {
			return mSection;
		}
	}

	/**
	 * One added section; getSection and getItem(IndexPath) match on its id.
	 */
	public static class Section {
		private int mId;
		private CharSequence mTitle;
		private BaseAdapter mAdapter;

		Section(int id, CharSequence title, BaseAdapter adapter) {
			mId = id;
			mTitle = title;
			mAdapter = adapter;
		}

		public BaseAdapter getAdapter() {
			return mAdapter;
		}
	}

	private LayoutInflater mInflater;
	private int mHeaderLayout;
	private int mHeaderTitleId;
	private int mFooterLayout;
	private List<Section> mSections = new ArrayList<Section>();

	/**
	 * One observer shared by all section adapters: registered in addSection and unregistered in
	 * clear.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetChanged();
		}
	};

	public SectionAdapter(Context context, int headerLayout, int headerTitleId, int footerLayout) {
		mInflater = LayoutInflater.from(context);
		mHeaderLayout = headerLayout;
		mHeaderTitleId = headerTitleId;
		mFooterLayout = footerLayout;
	}

	public void addSection(int id, CharSequence title, BaseAdapter adapter) {
		// Sections keep insertion order. Ids are not checked for duplicates, so getSection returns
		// the first match.
		adapter.registerDataSetObserver(mObserver);
		mSections.add(new Section(id, title, adapter));
		notifyDataSetChanged();
	}

	public Section getSection(int id) {
		for (Section section : mSections) {
			if (section.mId == id) {
				return section;
			}
		}
		return null;
	}

	public void clear() {
		for (Section section : mSections) {
			section.mAdapter.unregisterDataSetObserver(mObserver);
		}
		mSections.clear();
		notifyDataSetChanged();
	}

	/**
	 * The row at a list position, or null for a header or footer.
	 */
	public IndexPath getIndexPathForPosition(int position) {
		IndexPath path = locate(position);
		// Header (-1) and footer (row count) give null. E.g. a section of 3 rows at list positions
		// 0 to 4 maps 0 to the header, 1 to 3 to rows 0 to 2, and 4 to the footer.
		if (path == null || path.mPosition < 0
				|| path.mPosition == mSections.get(path.mSection).mAdapter.getCount()) {
			return null;
		}
		// Carries the section id, not its index, so getItem(IndexPath) can find the section with
		// getSection.
		return new IndexPath(mSections.get(path.mSection).mId, path.mPosition);
	}

	public Object getItem(IndexPath indexPath) {
		// Expects a path holding a section id, as getIndexPathForPosition returns.
		return getSection(indexPath.mSection).mAdapter.getItem(indexPath.mPosition);
	}

	/**
	 * The index of the section at a list position and the position in it: -1 for its header, its
	 * row count for its footer.
	 */
	private IndexPath locate(int position) {
		for (int i = 0; i < mSections.size(); i++) {
			int count = mSections.get(i).mAdapter.getCount();
			if (count > 0) {
				// Each nonempty section spans count + 2 positions, and position - 1 turns the
				// section-local position into a row offset. E.g. sections of 3 and 2 rows:
				// position 6 is past the first 5, so it becomes 1 in the second section, which is
				// row 0.
				if (position < count + 2) {
					return new IndexPath(i, position - 1);
				}
				position -= count + 2;
			}
		}
		// null for a position past the last section.
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Section section : mSections) {
			int count = section.mAdapter.getCount();
			if (count > 0) {
				total += count + 2;
			}
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		IndexPath path = getIndexPathForPosition(position);
		return path == null ? null : getItem(path);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two for header and footer, plus each section's own type count.
		int count = 2;
		for (Section section : mSections) {
			count += section.mAdapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// The position must be below getCount, because the path is used without a null check.
		IndexPath path = locate(position);
		Section section = mSections.get(path.mSection);
		if (path.mPosition < 0) {
			return TYPE_HEADER;
		}
		if (path.mPosition == section.mAdapter.getCount()) {
			return TYPE_FOOTER;
		}
		int type = section.mAdapter.getItemViewType(path.mPosition);
		// IGNORE_ITEM_VIEW_TYPE passes through unshifted, so the list still skips recycling that
		// row.
		if (type == IGNORE_ITEM_VIEW_TYPE) {
			return type;
		}
		// Each section's types follow those of the sections before it.
		type += 2;
		// E.g. if the first section has 2 types, type 1 of the second section becomes 1 + 2 + 2 =
		// 5.
		for (int i = 0; i < path.mSection; i++) {
			type += mSections.get(i).mAdapter.getViewTypeCount();
		}
		return type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Headers and footers are never enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		IndexPath path = locate(position);
		BaseAdapter adapter = mSections.get(path.mSection).mAdapter;
		// Only real rows can be enabled, and then only as the section's own adapter says.
		return path.mPosition >= 0 && path.mPosition < adapter.getCount()
				&& adapter.isEnabled(path.mPosition);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexPath path = locate(position);
		Section section = mSections.get(path.mSection);
		if (path.mPosition < 0) {
			// Only a header view is recycled into the header type, so it is reused as it is and
			// only its title is set again.
			if (convertView == null) {
				convertView = mInflater.inflate(mHeaderLayout, parent, false);
			}
			((TextView) convertView.findViewById(mHeaderTitleId)).setText(section.mTitle);
			return convertView;
		}
		if (path.mPosition == section.mAdapter.getCount()) {
			// A footer shows no section data, so a recycled footer is returned unchanged.
			return convertView != null ? convertView : mInflater.inflate(mFooterLayout, parent, false);
		}
		return section.mAdapter.getView(path.mPosition, convertView, parent);
	}
}
