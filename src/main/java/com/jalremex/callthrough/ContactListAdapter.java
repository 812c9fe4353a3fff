/*
 * ArrayAdapter that renders Contact objects as rows of the given layout, filling one name TextView
 * and one phone TextView per row. ContactActivity builds a new instance over its current list each
 * time that list changes. getPhotoUriFromID resolves a contact's photo URI through the contacts
 * provider.
 */
package com.jalremex.callthrough;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ContactListAdapter extends ArrayAdapter {

    private int resource;
    private LayoutInflater inflater;
    private Context context;

    /**
     * resourceId goes to ArrayAdapter and is also kept for the inflation that getView does itself.
     */
    public ContactListAdapter(Context ctx, int resourceId, List objects){
        super( ctx, resourceId, objects );
        resource = resourceId;
        inflater = LayoutInflater.from( ctx );
        context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. With a null parent,
        // the root's layout_* attributes are ignored.
        convertView = inflater.inflate( resource, null );

        // Items must be Contact instances; anything else throws ClassCastException.
        Contact c = (Contact) getItem(position);

        TextView txt = (TextView) convertView.findViewById(R.id.contact_entry_name);

        txt.setText(c.getName());
                
        TextView txtPhone = (TextView) convertView.findViewById(R.id.contact_entry_phone);
        txtPhone.setText(c.getNumber());
        
        
        return convertView;
    }
    
    private Uri getPhotoUriFromID(String id) {
        boolean hasPhoto;
        try {   
            // Queries Data rows of this contact with the photo MIME type; moveToFirst tells
            // whether at least one such row exists.
            Cursor cur = context.getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            null, 
                            ContactsContract.Data.CONTACT_ID 
                            + "=? AND " 
                            + ContactsContract.Data.MIMETYPE 
                            + "=?",
                            new String[] { id, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE },
                            null);
            if (cur == null) {
                return null;
            }
            hasPhoto = cur.moveToFirst();
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (!hasPhoto) {
            return null;
        }
        // Long.parseLong runs outside the try, so a non-numeric id throws NumberFormatException;
        // otherwise the result is the contact's Contacts URI with the photo directory appended.
        Uri contactPhotoUri = Uri.withAppendedPath(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)),
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        return contactPhotoUri;
    }
}
