package unnamed;

import android.database.Cursor;
import android.widget.Filter;

/**
 * A Filter that hands querying and cursor handling to a CursorClient. Filter runs performFiltering
 * on a worker thread and publishResults on the UI thread.
 */
public class CursorQueryFilter extends Filter {

    public CursorClient client;

    public CursorQueryFilter(CursorClient client)
    {
        this.client = client;
    }

    public interface CursorClient
    {
        CharSequence convertCursorToString(Cursor cursor);

        void changeCursor(Cursor cursor);

        Cursor getCursor();

        Cursor runQueryOnBackground(CharSequence constraint);
    }

    /**
     * Converts a result cursor to text through the client.
     *
     * @param resultValue the cursor to convert
     * @return the text the client gives for the cursor
     */
    @Override
    public CharSequence convertResultToString(Object resultValue) {

        return client.convertCursorToString((Cursor)resultValue);
    }

    /**
     * Runs the client's query for the constraint; the returned cursor
     * becomes the result values.
     *
     * @param constraint the constraint used to filter the data
     * @return the results of the filtering operation
     */
    @Override
    public FilterResults performFiltering(CharSequence constraint) {

        FilterResults results=new FilterResults();
        Cursor cursor=client.runQueryOnBackground(constraint);

        // A null cursor yields a count of 0 and null values.
        if(cursor != null)
        {
            results.count=cursor.getCount();
        }

        else
        {
            results.count=0;
        }

        results.values=cursor;

        return results;
    }

    /**
     * Hands the result cursor to the client unless it is missing or
     * already the current one.
     *
     * @param constraint the constraint used to filter the data
     * @param results the results of the filtering operation
     */
    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {

        Cursor oldCursor=client.getCursor();

        // Identity comparison: the same cursor is not set again, and a null result keeps the
        // current cursor.
        if(results.values != null && results.values!=oldCursor)
        {
            client.changeCursor((Cursor)results.values);
        }
    }
}
