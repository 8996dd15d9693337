package com.hp.sanmgr.cs.deploy.ui;

import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.util.IPUtil;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the hosts of a deployment, with optional sorting.
 */
public class DeployTableModel extends AbstractTableModel
{
    /* List of hosts to display */
    protected volatile Vector rows;

    /* current selected row */
    protected volatile int currentRow = 0;

    /** current sorted index */
    protected volatile int[] indexValues;

    /** last sorted column */
    protected volatile int lastSortColumn = -1;

    /** last sort direction */
    protected volatile boolean lastSortAscending = true;

    /* Trace Log */
    protected LoggerIF log;

    /** columns to display */
    protected int[] visible;

    // Resource Bundle for I18N support
    protected static ResourceBundle res =
     ResourceBundle.getBundle ("com.hp.sanmgr.cs.deploy.ui.resource.DeployTableModel");

    /** Name of columns */
    protected String[] columnNames;

    /* Class of columns */
    protected Class[] types;

    /** Tooltip for columns */
    public String[] columnHeaders;

    /** Width of columns */
    public int[] columnWidths;

    /** allow to keep at least one empty row? */
    public boolean allowOneEmptyRow = false;

    // Default visible columns
    protected static int[] DEFAULT_COLUMNS = {0,1,2,3,4,5,6};

    // Number of empty rows added when the model is created
    protected static int INITIAL_NUM_ROWS = 1;

    /* Names of All available columns */
    public static String[] allColumnNames = {
      res.getString("column_status"),
      res.getString("column_hostname"),
      res.getString("column_os"),
      res.getString("column_process_step"),
      res.getString("column_progress"),
      res.getString("column_event_date"),
      res.getString("column_installed_version"),
      res.getString("column_is_activated"),
      res.getString("column_need_reboot"),
      res.getString("column_username"),
      res.getString("column_password"),
      res.getString("column_hint"),
      res.getString("column_alternate_ip"),
      res.getString("column_add_access_mode"),
      "raw host data"
    };

    /* Class of All available columns */
    public static Class[] allTypes = {
      DeployTableModel.statusLabelClass ==null ? (DeployTableModel.statusLabelClass = classForName("com.hp.sanmgr.cs.deploy.ui.StatusLabel")) : DeployTableModel.statusLabelClass, // 0
      DeployTableModel.stringClass ==null ? (DeployTableModel.stringClass = classForName("java.lang.String")) : DeployTableModel.stringClass, // 1
      DeployTableModel.stringClass ==null ? (DeployTableModel.stringClass = classForName("java.lang.String")) : DeployTableModel.stringClass, // 2
      DeployTableModel.stringClass ==null ? (DeployTableModel.stringClass = classForName("java.lang.String")) : DeployTableModel.stringClass, // 3
      DeployTableModel.progressClass ==null ? (DeployTableModel.progressClass = classForName("com.hp.sanmgr.cs.deploy.ui.Progress")) : DeployTableModel.progressClass, // 4
      DeployTableModel.dateClass ==null ? (DeployTableModel.dateClass = classForName("java.util.Date")) : DeployTableModel.dateClass, // 5
      DeployTableModel.stringClass ==null ? (DeployTableModel.stringClass = classForName("java.lang.String")) : DeployTableModel.stringClass, // 6
      DeployTableModel.stringClass ==null ? (DeployTableModel.stringClass = classForName("java.lang.String")) : DeployTableModel.stringClass, // 7
      DeployTableModel.stringClass ==null ? (DeployTableModel.stringClass = classForName("java.lang.String")) : DeployTableModel.stringClass, // 8
      DeployTableModel.stringClass ==null ? (DeployTableModel.stringClass = classForName("java.lang.String")) : DeployTableModel.stringClass, // 9
      DeployTableModel.stringClass ==null ? (DeployTableModel.stringClass = classForName("java.lang.String")) : DeployTableModel.stringClass, // 10
      DeployTableModel.stringClass ==null ? (DeployTableModel.stringClass = classForName("java.lang.String")) : DeployTableModel.stringClass, // 11
      DeployTableModel.stringClass ==null ? (DeployTableModel.stringClass = classForName("java.lang.String")) : DeployTableModel.stringClass, // 12
      DeployTableModel.addAccessSelectionClass ==null ? (DeployTableModel.addAccessSelectionClass = classForName("com.hp.sanmgr.cs.deploy.ui.AddAccessSelection")) : DeployTableModel.addAccessSelectionClass, // 13
      DeployTableModel.hostStatusClass ==null ? (DeployTableModel.hostStatusClass = classForName("com.hp.sanmgr.cs.deploy.ui.HostStatus")) : DeployTableModel.hostStatusClass, // 14
    };

    // tooltip Headers for columns
    public static String[] allColumnHeaders = {
      res.getString("tooltip_status"),
      res.getString("tooltip_hostname"),
      res.getString("tooltip_os"),
      res.getString("tooltip_process_step"),
      res.getString("tooltip_progress"),
      res.getString("tooltip_date"),
      res.getString("tooltip_version"),
      res.getString("tooltip_activated"),
      res.getString("tooltip_reboot"),
      res.getString("tooltip_username"),
      res.getString("tooltip_password"),
      res.getString("tooltip_hint"),
      res.getString("tooltip_alternate_ip"),
      res.getString("tooltip_add_access_mode"),
      "raw host data"
    };

    // column Widths for columns
    public static int[] allColumnWidths = {
      80,  // 0
      80,  // 1
      130, // 2
      260, // 3
      70,  // 4
      120,  // 5
      80,  // 6
      80,  // 7
      80,  // 8
      80,  // 9
      80,  // 10
      80,  // 11
      80,  // 12
      100, // 13
      80, // 14
    };

    // cached column classes
    static Class statusLabelClass, stringClass, progressClass, dateClass, addAccessSelectionClass, hostStatusClass;

    /**
       Create a new (empty-ish) model, using DEFAULT_COLUMNS and INITIAL_NUM_ROWS
      */
    public DeployTableModel ()
      {this (DEFAULT_COLUMNS, new HostStatus[0], INITIAL_NUM_ROWS);}

    /**
       Create a new (empty-ish) model, using cols and INITIAL_NUM_ROWS
      */
    public DeployTableModel (int[] cols)
      {this (cols, new HostStatus[0],INITIAL_NUM_ROWS);}

    public DeployTableModel (int[] cols, int numRows)
      {this (cols, new HostStatus[0],numRows);}

    public DeployTableModel (int[] cols, HostStatus[] hosts)
        {this (cols, hosts, INITIAL_NUM_ROWS);}

    /**
       Create a new table model, showing the given populated hosts, showing
       as many columns as are set in cols.
      */
    public DeployTableModel (int[] cols, HostStatus[] hosts, int numRows)
      {
        // Each entry of cols is an index into the all* arrays and must lie in 0 to 14.
        visible = cols;
        createTableArrays ();
        rows = new Vector ();
        for (int i=0; i<hosts.length; i++)
          {addRow (hosts[i]);}

        // The table always starts with spare rows. INITIAL_NUM_ROWS empty rows are appended, not
        // padded up to, so with the current value zero hosts gives one empty row.
        if ( hosts.length < INITIAL_NUM_ROWS )
        {
            // Add INITIAL_NUM_ROWS empty lines
            for ( int i = hosts.length; i < (INITIAL_NUM_ROWS+hosts.length); i++)
            {
                DeployTableRow row = new DeployTableRow();
                rows.add( row );
            }
        }

        // lastSortColumn is still -1 here, so this builds the identity map over all rows.
        checkSortIndexes();
        log = DeployClientFactory.getLog();
      }

    /**
       Set up actual columns based on selected columns (visible), along with
       their titles and classes.
      */
    private void createTableArrays ()
      {
        columnNames = new String[visible.length];
        types = new Class[visible.length];
        columnHeaders = new String[visible.length];
        columnWidths = new int[visible.length];
        for (int i=0; i<visible.length; i++)
          {
            // Per-view arrays are indexed by view column. visible[i] maps view column i back to
            // the absolute column.
            columnNames[i] = allColumnNames[visible[i]];
            types[i] = allTypes[visible[i]];
            columnHeaders[i] = allColumnHeaders[visible[i]];
            columnWidths[i] = allColumnWidths[visible[i]];
          }
      }

    public int getColumnWidth (int col)
      {return (columnWidths[col]);}

    public int getTotalWidth ()
      {
        int width = 0;
        // Sums only the columns that are shown.
        for (int i=0; i<visible.length; i++)
          {width += columnWidths[i];}
        return (width);
      }

    // TableModel methods

    /**
       How many rows?
      */
    public int getRowCount ()
      {return (rows.size());}

    /**
       How many columns?
      */
    public int getColumnCount ()
      {return (visible.length);}

    /**
       What value exists in this cell?
      */
    public Object getValueAt (int row, int column)
      {
        if (indexValues != null)
          {row = getSourceIndex(row);}
        DeployTableRow hostRow = (DeployTableRow)(rows.get (row));
        // visible maps the view column to the absolute column stored in DeployTableRow.
        return (hostRow.getColumn (visible[column]));
      }

    /**
       What value exists in this cell?
      */
    public Object getDirectValueAt (int row, int column)
      {
        if (indexValues != null)
          {row = getSourceIndex(row);}
        DeployTableRow hostRow = (DeployTableRow)(rows.get (row));
        // Unlike getValueAt, column here is the absolute column number, so it works for columns
        // that are not shown.
        return (hostRow.getColumn (column));
      }

    /**
       Return the row at this index.
      */
    public DeployTableRow getRow (int row)
    {
        if (indexValues != null)
        {
            row = getSourceIndex(row);
        }
        DeployTableRow hostRow = (DeployTableRow)(rows.get (row));
        return hostRow;
    }

    /**
       What is the Name this columm?
      */
    public String getColumnName (int column)
      {return (columnNames[column]);}

    /**
       What is the class if this cell?
      */
    public Class getColumnClass (int column)
      {return (types[column]);}

    /**
       Is this cell editable?  Only the add access mode column is.
      */
    public boolean isCellEditable (int row, int column)
    {
      // Only columns whose class is AddAccessSelection (column 13) can be edited. The class
      // reference is looked up once and then cached in the static field.
      if ( types[column] == ( addAccessSelectionClass ==null ? (addAccessSelectionClass = classForName("com.hp.sanmgr.cs.deploy.ui.AddAccessSelection")) : addAccessSelectionClass) )
      {
        return true;
      }
      return false;
    }

    /**
       Set the value in this cell.
      */
    public void setValueAt (Object value, int row, int column)
      {
        if (indexValues != null)
          {row = getSourceIndex(row);}
        DeployTableRow hostRow = (DeployTableRow)(rows.get (row));
        // setCurrentRow receives the rows index after sorting has been accounted for.
        hostRow.setColumn (visible[column], value);
        setCurrentRow(row);
        fireTableDataChanged ();
      }

    /**
       Set the value in this cell.
      */
    public void setDirectValueAt (Object value, int row, int column)
      {
        if (indexValues != null)
          {row = getSourceIndex(row);}
        DeployTableRow hostRow = (DeployTableRow)(rows.get (row));
        // column is the absolute column number, not a view column.
        hostRow.setColumn (column, value);
        setCurrentRow(row);
        fireTableDataChanged ();
      }

    public void setValueAt (HostStatus host, int row)
    {
        if (indexValues != null)
          {row = getSourceIndex(row);}

        DeployTableRow hostRow = (DeployTableRow)(rows.get(row));
        // The row is updated in place. The set stores the same object back.
        hostRow.updateHost(host);
        rows.set(row, hostRow);
        setCurrentRow(row);
        fireTableDataChanged();
    }

    /**
       Update a row that describes this host, using the status. If no row found, ignore.
      */
    public void update (HostStatus host)
      {update (host, null);}

    /**
       Update a row that describes this host, using the status. If no row found, ignore.
      */
    public void update (HostStatus host, String repairHint)
      {
        if (host == null) {return;}

        // findRowIndex returns a view position, so it is converted to a rows index before use.
        int row = findRowIndex (host);
        if (row<0) {return;}

        if (indexValues != null)
          {row = getSourceIndex(row);}

        DeployTableRow hostRow = (DeployTableRow)(rows.get (row));
        hostRow.updateHost (host);
        if (repairHint != null)
          {hostRow.setColumn (11, repairHint);} // hint column
        rows.set (row, hostRow);
        setCurrentRow(row);
        fireTableDataChanged ();
      }

    /**
       Add this host to the rows, showing host info.
      */
    public void addRow (int stat, String host, String ip, String altIP, OperatingSystem os, String step, long date, String ver, int prog, boolean activated, boolean reboot, String user, String pass, String hint)
    {
        DeployTableRow row = new DeployTableRow (stat, host, ip, altIP, os, step, date, ver, prog, activated, reboot, user, pass, hint);
        // New hosts reuse the first row with an empty host column instead of growing the table.
        // Only column 1 is tested here, unlike makeEmptyLastLine, which also checks user and
        // password.
        int newRow = findNextEmptyRow();
        if ( newRow < rows.size() )
        {
            rows.setElementAt(row, newRow);
        }
        else rows.add (newRow, row);
        // The map must cover the new row before listeners are told, or getValueAt would read a
        // stale map.
        adjustSortDueToAdd();
        fireTableDataChanged ();
        setCurrentRow(newRow);
        checkSortIndexes();
    }

    /**
       Add this host to the rows, showing host info.
      */
    public void addRow (HostStatus host)
    {
        DeployTableRow row = new DeployTableRow (host);
        int newRow = findNextEmptyRow();
        if ( newRow < rows.size() )
        {
            rows.setElementAt(row, newRow);
        }
        else rows.add (newRow, row);
        adjustSortDueToAdd();
        fireTableDataChanged ();
        setCurrentRow(newRow);
    }

    private void adjustSortDueToAdd ()
    {
        if (indexValues == null) {return;}

        // Existing entries are kept and every new row is appended in its own position at the end,
        // unsorted. Example: map [2,0,1] with rows grown to 4 becomes [2,0,1,3]. A row filled in
        // place leaves the length unchanged.
        int[] newIndexValues = new int[rows.size()];
        int i;
        for (i=0; i<indexValues.length; i++)
        {
            newIndexValues[i] = indexValues[i];
        }

        for (int j = i; j < rows.size(); j++)
        {
            newIndexValues[j] = j;
        }

        indexValues = newIndexValues;
    }

    public int findNextEmptyRow()
    {
        // This method finds the next empty row or first row that's not used
        int nextRow = -1;
        DeployTableRow rowData;
        String host;

        for ( int i = 0; i < rows.size(); i++ )
        {
            rowData = (DeployTableRow)rows.get(i);
            host = (String)rowData.getColumn(1);
            if ( host == null || host.length() == 0 )
            {
                nextRow = i;
                break;
            }
        }

        if ( nextRow == -1 )
        {
            nextRow = rows.size(); // Can't find an empty row already created - create a new one at end
        }

    return nextRow;
    }


    public void makeEmptyLastLine ()
    {
        int lastRow = rows.size();
        DeployTableRow rowData;
        String host, user, pass;
        boolean noEmptyRows = true;

        for ( int i = 0; i < lastRow; i++ )
        {
            rowData = (DeployTableRow)rows.get(i);
            host = (String)rowData.getColumn(1);
            if ( host == null ) host = "";
            user = (String)rowData.getColumn(9);
            if ( user == null ) user = "";
            pass = (String)rowData.getColumn(10);
            if ( pass == null ) pass = "";

            // A row counts as empty only when host, user and password are all empty. It may sit
            // anywhere, not just at the bottom, and at most one row is added.
            if ( host.length() == 0 && user.length() == 0 && pass.length() == 0 )
            {
                // Found an empty row, don't need to add another new one
                noEmptyRows = false;
                break;
            }
        }

        if ( noEmptyRows )
        {
            // No empty rows found at bottom of table, add a row
            DeployTableRow row =  new DeployTableRow();
            rows.add (row);
            adjustSortDueToAdd();
        }
    }

    // check if table only has empty rows
    public boolean onlyEmptyRows()
    {
        int lastRow = rows.size();
        DeployTableRow rowData;
        String host, user, pass;
        // A table with no rows also reports true.
        boolean onlyEmptyRows = true;

        for ( int i = 0; i < lastRow; i++ )
        {
            rowData = (DeployTableRow) rows.get(i);
            host = (String) rowData.getColumn(1);
            if ( host == null ) host = "";
            user = (String) rowData.getColumn(9);
            if ( user == null ) user = "";
            pass = (String)rowData.getColumn(10);
            if ( pass == null ) pass = "";

            // any fields have length > 0 means there IS a non empty row
            if ( host.length() > 0 || user.length() > 0 || pass.length() > 0 )
            {
                onlyEmptyRows = false;
                break;
            }
        }

        return onlyEmptyRows;
    }


    /**
       Remove the indicated row and re-sort.
      */
    public void removeRow (int index)
      {
        if (indexValues != null)
          {index = getSourceIndex(index);}

        // currentRow is set to the row before the removed one. Removing row 0 gives -1, which
        // setCurrentRow turns into 0.
        rows.removeElementAt (index);
        int newRow = index - 1;
        setCurrentRow(newRow);
        // The re-sort runs before listeners are notified, so views read a map that matches the
        // shorter row list.
        sortRows();
        checkSortIndexes();

        fireTableRowsDeleted(index, index);

      }

    /**
       Return the current row.
      */
    public int getCurrentRow ()
      {return (currentRow);}

    public int size () {
        return rows.size();
    }

    // Sorting methods

    /**
       Check that the current indexValues are proper.
      */
    private void checkSortIndexes ()
      {
        // Rebuilds the view-to-row map. With no sort column it becomes the identity map. Otherwise
        // it re-sorts when the map is missing, has the wrong length, or holds an index outside
        // rows.
        boolean indexError = false;
        if (indexValues != null)
          {
            for (int i=0; i<indexValues.length; i++)
              {
                if ((indexValues[i] <0) || (indexValues[i] >= rows.size ()))
                  {indexError = true;}
              }
          }

        if (lastSortColumn == -1)
          {
            indexValues = new int[rows.size ()];
            for (int i=0; i<(rows.size ()); i++)
              {indexValues[i] = i;}
          }
        else if ((indexValues == null) || (indexValues.length != rows.size ()) || indexError)
          {sortRowsDirect (lastSortColumn, lastSortAscending);}
      }

    /**
       Get the source index (accounting for any sorting) for this row value
      */
    public int getSourceIndex (int index)
      {
        if (indexValues != null)
          {
            // An index outside the map triggers a rebuild, and the same index is then looked up
            // again in the new map.
            if ((index>=0) && (index<indexValues .length))
              {return (indexValues[index]);}
            checkSortIndexes ();
            return (indexValues[index]);
          }
        return (index);
      }

    /**
       Sort the rows.
      */
    public void sortRows ()
      {
        if (lastSortColumn == -1) {return;}
        sortRowsDirect (lastSortColumn, lastSortAscending);
      }

    /**
       Sort the rows by specified column and order, using the *actual* column.
      */
    public void sortRowsDirect (int column, boolean ascending)
      {
        // Negative columns, and ones past the length of allColumnNames, fall back to column 1 (the
        // host name).
        if ((column<0) || (column>allColumnNames.length)) {column = 1;} // sort by Host...

        TreeSet sortedList = new TreeSet ();
        Vector blankList = new Vector ();
        int count = rows.size ();

        //use the default sort for just one remaining row
        if (count == 1)
        {
            indexValues = new int[1];
            indexValues[0] = 0;
            return;
        }

        lastSortColumn = column;
        lastSortAscending = ascending;
        int valCount = 0;
        int blankCount = 0;

        for (int i=0; i<count; i++)
        {
            boolean blankTest = false;
            Object o = ((DeployTableRow)(rows.get (i))).getColumn (column);
            // Null values, empty strings, values whose toString is empty, and zero Dates all count
            // as blank. Blanks go after the sorted values in both directions and keep their
            // original row order.
            if (o == null)
             {blankTest = true;}
            else if ((o instanceof String) && ((String)o).length () == 0)
                {blankTest = true;}
            else if (o.toString ().length () < 1)
                {blankTest = true;}

            //If the table is ordered by a column that is type date (e.g. Jan. 1 1970 0:0:0),
            //we want the Unknown ones to go together at the end so check for 0 millisecs in that case.
            else if ((o instanceof Date) && (((Date)o).getTime () == 0))
                {blankTest = true;}

            if (blankTest)
            {
                SortedItemHolder holder = new SortedItemHolder (o, i);
                blankList.add (holder);
                blankCount++;
            }
            else
            {
                SortedItemHolder holder = new SortedItemHolder (o, i);
                sortedList.add (holder);
                valCount++;
            }
        }
        // When every value in the column is blank there is nothing to order, so the map is dropped
        // and views show the raw row order.
        if (valCount == 0) {indexValues = null; refreshViews (); return;} //no real values

        //Build the array of indeces
        indexValues = new int[count];
        Iterator sortIterator = sortedList.iterator ();
        int position;
        // Descending fills the value slots from the end. Example: rows B, A, blank at positions 0,
        // 1, 2 give [1,0,2] ascending and [0,1,2] descending. The blanks always start at slot
        // valCount.
        int index = ascending ? 0 : valCount-1;
        while (sortIterator.hasNext ())
        {
            SortedItemHolder holder = (SortedItemHolder)sortIterator.next ();
            position = holder.position;
            indexValues[index] = position;
            index += ascending ? 1 : -1;
        }

        for (int i=0; i<blankCount; i++)
        {
            SortedItemHolder holder = (SortedItemHolder)blankList. get (i);
            position = holder.position;
            indexValues[i+valCount] = position;
        }

        refreshViews ();
    }

    /**
       Sort the rows by the specified column and order, using the *visible* column.
      */
    public void sortRows (int column, boolean ascending)
      {
        int indirectColumn = visible[column]; // in case we're eliding columns
        if ((indirectColumn<0) || (indirectColumn>allColumnNames.length)) {indirectColumn = 1;} // sort by Host...
        sortRowsDirect (indirectColumn, ascending);
      }

    /**
       Clear the sort order.
      */
    public void clearSort ()
      {
        indexValues = null;
        refreshViews ();
      }

    public void refreshViews ()
      {fireTableDataChanged ();}

    /**
       Find the Row Index that contains the value denoted by the ip.
      */
    public int findRowIndexByIP (String ip)
      {
        int rowindex = -1;
        // Rows are scanned in view order, and the returned index is a view position. Rows without
        // a HostStatus, or with an empty IP, are skipped.
        for (int i=0; i<rows.size(); i++)
          {
            rowindex = i;
            if (indexValues != null)
              {rowindex = getSourceIndex(rowindex);}

            DeployTableRow rowData = (DeployTableRow)(rows.get(rowindex));
            HostStatus host = rowData.getHost();
            if (host == null)
            {
                continue;
            }
            String rowIP = host.getIP();
            if ((rowIP != null) && (rowIP.length() > 0))
            {
                if (rowIP.equalsIgnoreCase(ip))
                {return (i);}
            }
         }

        log.medium("DeployTableModel.findRowIndexByIP:: could not find row for: " + ip);
        return (-1);
      }

    /**
       Find the Row Index that contains the value denoted by the hostname.
      */
    public int findRowIndexByName (String hostname)
      {
        int rowindex = -1;
        for (int i=0; i<rows.size(); i++)
          {
            rowindex = i;
            if (indexValues != null)
              {rowindex = getSourceIndex(rowindex);}

            DeployTableRow rowData = (DeployTableRow)(rows.get(rowindex));
            HostStatus host = rowData.getHost();
            if (host == null)
            {
                continue;
            }
            String rowname = host.getHostName();
            // Full names are compared first, ignoring case. The short-name comparison below only
            // runs when neither name is an IP number.
            if ((rowname != null) &&
                (rowname.length() > 0) &&
                /* compare full name */
                (rowname.equalsIgnoreCase(hostname)) )
            {
                return (i);
            }
            else /* not found, compare short name if not IP */
            {
                if (IPUtil.isIpNumber(hostname))
                {
                    continue;
                }
                if (IPUtil.isIpNumber(rowname))
                {
                    continue;
                }

                // Both names are reduced with IPUtil.trimDomainOff, so a fully qualified name can
                // match a short one.
                String shortRowHostname = new String(IPUtil.trimDomainOff(rowname));
                String shortHostname = new String(IPUtil.trimDomainOff(hostname));

                if ( (shortRowHostname != null) &&
                     (shortRowHostname.length() > 0) &&
                     (shortHostname != null) &&
                     (shortHostname.length() > 0) &&
                     (shortRowHostname.equalsIgnoreCase(shortHostname)))
                {
                    return (i);
                }
            }
          }
        log.medium("DeployTableModel.findRowIndexByName:: could not find row for: " + hostname);
        return (-1);
      }

    /**
       Find the Row Index that contains the value denoted by the host.  If none, return (-1).
      */
    public int findRowIndex (HostStatus host)
      {
        int rowindex = -1;
        // Positions returned here are view positions (i), not rows indexes, so callers must pass
        // them through getSourceIndex.
        for (int i=0; i<rows.size (); i++)
          {
            rowindex = i;
            if (indexValues != null)
              {rowindex = getSourceIndex(rowindex);}

            DeployTableRow row = (DeployTableRow)(rows.get(rowindex));
            HostStatus rowHost = row.getHost();
            // Empty rows, whose host has no SystemId, are skipped.
            if (rowHost == null || rowHost.getSystemId() == null)
            {
                continue;
            }
            SystemId hostId = host.getSystemId();
            SystemId rowId = rowHost.getSystemId();
            // The first other row or host without an IP-based SystemId ends the whole search with
            // -1. Rows after it are never examined.
            if (rowId == null || hostId == null ||
                !rowId.isIpAddressSet() || !hostId.isIpAddressSet())
             {
                log.major("DeployTableModel.findRowIndex():: invalid input host SystemId: " + hostId + " or row SystemId: " + rowId);
                return -1;
            }
            else if ( rowId != null && hostId != null && rowId.equals(hostId))
            {
                return (i);
            }
         }
        String hostname = host != null ? host.getHostName() : "<null host>";
        log.medium("DeployTableModel.findRowIndex:: could not find row for: " + hostname);
        return (-1);
      }

    public void setCurrentRow (int tmpRow)
    {
        // currentRow holds a rows index, not a view position. Any out-of-range value resets it to
        // 0.
        if ( tmpRow >= 0 && tmpRow < rows.size() )
            currentRow = tmpRow;
        else
            currentRow = 0;
    }

    /**
     * Turns ClassNotFoundException into an unchecked error, so it can be used inside static field
     * initializers.
     */
    static Class classForName (String className)
      {
        try {return (Class.forName (className));}
        catch (ClassNotFoundException cnfe)
          {throw new NoClassDefFoundError (cnfe.getMessage ());}
      }

    // inner class used to track the translation from an actual row
    // index to an index referencing the sorted list.
    class SortedItemHolder implements Comparable
    {
        public final Object value;
        public final int position;

        public SortedItemHolder (Object value, int position)
        {
            this.value = value;
            this.position = position;
        }
        /**
         * Equal values are ordered by original position and never compare as 0. Without this,
         * TreeSet would discard rows that share a value. Non-blank values in one column must be
         * mutually Comparable, or the cast throws ClassCastException.
         */
        public int compareTo (Object parm)
            {
                SortedItemHolder holder = (SortedItemHolder)parm;
                Comparable comp = (Comparable)this.value;
                int result = comp.compareTo (holder.value);
                if (result == 0)
                    {result = this.position < holder.position ? -1 : 1;}
                return (result);
            }

        public int hashCode () {return (position);}
        /**
         * TreeSet relies only on compareTo. equals and hashCode are consulted only by hash or
         * equals based collections, and equals compares values by identity.
         */
        public boolean equals (Object comp)
        {
            if ((comp instanceof SortedItemHolder))
            {
                SortedItemHolder other = (SortedItemHolder)comp;
                if ((position == other.position) && (value == other.value))
                    {return (true);}
            }
            return (false);
        }
    }
}
