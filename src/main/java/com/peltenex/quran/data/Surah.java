/*
 * Describes a surah: its index, verse count, start, order, rukus, type, transliterated name, name
 * and meaning, plus a separate verse id that marks a position within it. Instances come from the
 * full constructor, from the setters (as SurahJson uses them) or from a Parcel. Parceling carries
 * five ints and then four strings in a fixed order that both sides must share.
 */
package com.peltenex.quran.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Surah implements Parcelable {

    public Surah(){}

    public String getName() {
        return _name;
    }

    /**
     * Returns ayahId, the position set through setVerseID. This is not the verse count, which
     * getAyas returns.
     */
    public int getVerseID() {
        return ayahId;
    }

    public int getIndex() {
        return _index;
    }

    public int getAyas() {
        return _ayas;
    }

    public String getNameTrans() {
        return _name_trans;
    }

    public int getOrder() {
        return _order;
    }

    public int getRukus() {
        return _rukus;
    }

    public int getStart() {
        return _start;
    }

    public String getType() {
        return _type;
    }

    public void setVerseID(int _ayah) {
        this.ayahId = _ayah;
    }

    public void set_ayas(int _ayas) {
        this._ayas = _ayas;
    }

    public void set_index(int _index) {
        this._index = _index;
    }

    public void set_meaning(String _meaning) {
        this._meaning = _meaning;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public void set_name_trans(String _name_trans) {
        this._name_trans = _name_trans;
    }

    public void set_order(int _order) {
        this._order = _order;
    }

    public void set_rukus(int _rukus) {
        this._rukus = _rukus;
    }

    public void set_start(int _start) {
        this._start = _start;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public String getMeaning() {
        return _meaning;
    }

    private int _index;
    private String _type;
    private int _ayas;
    private int _start;
    private int _order;
    private int _rukus;
    private String _name;
    private String _name_trans;
    private String _meaning;
    /**
     * Set only through setVerseID. The full constructor and the Parcel constructor leave it at 0.
     */
    private int ayahId;

    /**
     * Mirrors writeToParcel: _index, _ayas, _start, _order, _rukus, then _name, _name_trans,
     * _meaning, _type. ayahId is not read, so a Surah rebuilt from a Parcel reports verse ID 0.
     */
    protected Surah(Parcel in) {
        _index = in.readInt();
        _ayas= in.readInt();
        _start = in.readInt();
        _order = in.readInt();
        _rukus = in.readInt();
        _name = in.readString();
        _name_trans = in.readString();
        _meaning = in.readString();
        _type = in.readString();

    }

    public static final Creator<Surah> CREATOR = new Creator<Surah>() {
        @Override
        public Surah createFromParcel(Parcel in) {
            return new Surah(in);
        }

        @Override
        public Surah[] newArray(int size) {
            return new Surah[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Five ints followed by four strings. Any field added here must also be read at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_index);
        dest.writeInt(_ayas);
        dest.writeInt(_start);
        dest.writeInt(_order);
        dest.writeInt(_rukus);
        dest.writeString(_name);
        dest.writeString(_name_trans);
        dest.writeString(_meaning);
        dest.writeString(_type);

    }

    /**
     * Sets every field except ayahId. The parameters follow the same order as the parcel layout,
     * with the ints first and then the strings.
     */
    public Surah(int index, int ayas, int start, int order, int rukus, String name, String nameTrans,String meaning, String type) {
        this._index = index;
        this._ayas = ayas;
        this._start = start;
        this._order = order;
        this._rukus = rukus;
        this._name = name;
        this._name_trans = nameTrans;
        this._meaning = meaning;
        this._type = type;
    }
}
