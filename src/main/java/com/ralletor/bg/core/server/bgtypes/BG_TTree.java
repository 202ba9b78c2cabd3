/*
 * A tree node that holds an optional data object and a hashtable of named child nodes. Child names
 * are also kept in insertion order, in a Vector stored in the same table under a reserved key. A
 * node is a leaf while its table is null, and Add creates the table on demand. Lookup and removal
 * accept separator-delimited paths and walk them one name at a time. The tree packs into the
 * binary BG stream format and reads and writes a bracketed human-readable form; ImposeStructure
 * copies structure between trees, and resembles and isSame compare them.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class BG_TTree
	implements Serializable, BG_IPackable, BG_IHumanReadable
{

// key under which the insertion order of the children is kept
private static final String  sOrderKey = "__@$3AWERETuuI456%@__" ;
/**
 * Shared empty result for GetChildrenList, so callers get an empty array rather than null.
 */
private static final String  []  sNullList = new String[ 0 ] ;
/**
 * Default separator for the path forms of GetChild, GetDataOfChild and Remove, as in a/b/c.
 */
public  static final int         sCFSSeparator = '/' ;
private        Object            iData ;
/**
 * Holds each child name mapped to its node, plus sOrderKey mapped to the order Vector, so once a
 * child exists the size is one more than the child count.
 */
private        Hashtable         iChildren ;

public BG_TTree( Object data, int size )
{
	iData = data ;

	if ( size > 0 )
	{
		// The extra slot leaves room for the order Vector entry.
		iChildren = new Hashtable( size +1 ) ;
	}
	else
	{
		iChildren = null ;
	}
}

public BG_TTree()
{
	this( null, 0 ) ;
}

public BG_TTree( int size )
{
	this( null, size ) ;
}

public BG_TTree( Object data )
{
	this( data, 0 ) ;
}

/**
 * Each key of h, which must be a String, becomes a leaf child wrapping the mapped value; child
 * order follows the hashtable's key enumeration.
 */
public BG_TTree( Hashtable h )
{
	this( h.size() ) ;

	final Enumeration  en = h.keys() ;
	String  k ;

	while (en.hasMoreElements())
	{
		k = (String) en.nextElement() ;
		Add( k, new BG_TTree( h.get( k ))) ;
	}
}

public Object GetData()
{
	return iData ;
}

public Object SetData( Object obj )
{
	Object  ret = iData ;
	iData = obj ;
	return ret ;
}

public final boolean IsLeaf()
{
 	return ( iChildren == null ) ;
}

/**
 * Creating the table turns a leaf into an inner node; the node keeps its old data, but BG_Pack
 * writes data only when there are no ordered children.
 */
public BG_TTree Add( String child, BG_TTree childNode )
{
	if ( iChildren == null )
	{
		iChildren = new Hashtable( 5 ) ;
	}

	AddChild( child, childNode ) ;
	return this ;
}

/**
 * Null names or nodes are ignored, and iChildren must already exist. Re-adding a name replaces its
 * node and moves the name to the end, so order a,b,c becomes b,c,a after re-adding a.
 */
private void AddChild( String child, BG_TTree childNode )
{
	if ( ( childNode == null ) || ( child == null ))
	{
		return ;
	}

	Vector  v = (Vector) iChildren.get( sOrderKey ) ;

	if ( v == null )
	{
		v = new Vector( 10 ) ;
		iChildren.put( sOrderKey, v ) ;
	}
	else
	{
		v.removeElement( child ) ;
	}

	v.addElement( child ) ;
	iChildren.put( child, childNode ) ;
}

/**
 * The table stays in place even when the last child goes, so the node does not turn back into a
 * leaf.
 */
private BG_TTree RemChild( String child )
{
	Vector  v = (Vector) iChildren.get( sOrderKey ) ;
	if ( v != null )
	{
		v.removeElement( child ) ;
	}
	return (BG_TTree) iChildren.remove( child ) ;
}

public String[] GetChildrenList()
{
	String []  retval = sNullList ;
	Vector     v ;

	if ( iChildren != null )
	{
		// The names are copied under the table's lock, so the returned array is not affected by
		// later adds or removes.
		synchronized ( iChildren )
		{
			v = (Vector) iChildren.get( sOrderKey ) ;
			if ( v != null )
			{
				retval = new String[ v.size() ] ;
				v.toArray( retval ) ;
			}
		}
	}

	return retval ;
}

public BG_TTree Remove( String child )
{
	if ( iChildren == null )     // I'm a leaf
	{
		return null ;
	}

	return RemChild( child ) ;
}

/**
 * One trailing and one leading separator are dropped. Each earlier segment then selects a child,
 * and the last segment is removed from the node reached, so "/a/b/" removes b from child a. The
 * result is null for an empty path, a lone separator, or a missing intermediate child.
 */
public BG_TTree Remove( String child, int sep )
{
	BG_TTree  retval = null ;

	if ( iChildren == null )        // I'm a leaf
	{
		return retval ;
	}
	if ( child.length() < 1 )
	{
		return retval ;
	}

	String  rest = child ;
	String  sub ;
	int     ind ;

	if ( rest.charAt(( rest.length() -1 )) == sep )
	{
		rest = rest.substring( 0, (rest.length() -1) ) ;
	}
	if ( rest.length() < 1 )
	{
		return retval ;
	}
	if ( rest.charAt( 0 ) == sep )
	{
		if ( rest.length() <= 1 )
		{
			return retval ;
		}
		rest = rest.substring( 1 ) ;
	}

	BG_TTree  tree = this ;
	for (;;)
	{
		ind = rest.indexOf( sep ) ;

		if ( ind < 0 )
		{
			retval = tree.Remove( rest ) ;
			break ;
		}
		else
		{
			sub = rest.substring( 0, ind ) ;
			rest = rest.substring( ind +1 ) ;
		}

		// A leaf or an absent child here yields null, which ends the walk with no result.
		tree = tree.GetChild( sub ) ;
		if ( tree == null )
		{
			break ;
		}
	}

	return retval ;
}

public BG_TTree GetChild( String child )
{
	if ( iChildren == null )
	{
		return null ;
	}

	return (BG_TTree) iChildren.get( child ) ;
}

/**
 * Follows the same path rules as the path form of Remove, but returns the final node, so "a/b"
 * gives child b of child a.
 */
public BG_TTree GetChild( String child, int sep )
{
	BG_TTree  retval = null ;

	if ( iChildren == null )        // I'm a leaf
	{
		return retval ;
	}
	if ( child.length() < 1 )
	{
		return retval ;
	}

	String  rest = child ;
	String  sub ;
	int     ind ;

	if ( rest.charAt(( rest.length() -1 )) == sep )
	{
		rest = rest.substring( 0, (rest.length() -1) ) ;
	}
	if ( rest.length() < 1 )
	{
		return retval ;
	}
	if ( rest.charAt( 0 ) == sep )
	{
		if ( rest.length() <= 1 )
		{
			return retval ;
		}
		rest = rest.substring( 1 ) ;
	}

	BG_TTree  tree = this ;
	for (;;)
	{
		ind = rest.indexOf( sep ) ;

		if ( ind < 0 )
		{
			retval = tree.GetChild( rest ) ;
			break ;
		}
		else
		{
			sub = rest.substring( 0, ind ) ;
			rest = rest.substring( ind +1 ) ;
		}

		tree = tree.GetChild( sub ) ;
		if ( tree == null )
		{
			break ;
		}
	}

	return retval ;
}

public Object GetDataOfChild( String child )
{
	final BG_TTree  chld = GetChild( child ) ;

	if ( chld != null )
	{
		return chld.GetData() ;
	}

	return null ;
}

public Object GetDataOfChild( String child, int sep )
{
	final BG_TTree  chld = GetChild( child, sep ) ;

	if ( chld != null )
	{
		return chld.GetData() ;
	}

	return null ;
}

public String toString()
{
	return  BG_THumanReadableOutputStream.AsString( this ) ;
}

// --------
// BG_Pack
// --------
//
public final void BG_Pack( BG_IOutputStream BGOut )
	throws IOException
{
	// The ordered child count is written first. With no ordered children only the node's data
	// follows; otherwise each child follows as its name and then a value.
	final String []  chds = GetChildrenList() ;
	final int        ch = chds.length ;

	BGOut.PushBG_TUInt32( ch ) ;

	if ( ch <= 0 )
	{
		BGOut.WriteObject( iData ) ;
	}
	else if ( iChildren != null )
	{
		for ( int k = 0 ; k < chds.length ; ++k )
		{
			final String    childName  =  chds[ k ] ;

			BGOut.WriteObject( childName ) ;

			final BG_TTree  subTree  =  (BG_TTree) iChildren.get( childName ) ;

			final Object    val ;
			// A leaf child is written as its bare data, so unpacking rebuilds it as a new leaf
			// that wraps that value.
			if ( subTree.IsLeaf() )
			{
				val = subTree.GetData() ;
			}
			else
			{
				val = subTree ;
			}

			// A null value is written as BG_TAnyNull.sInstance, and any other non-BG_TAnyNull
			// value is framed by the any prefix and postfix.
			if ( val == null )
			{
				BGOut.WriteObject( BG_TAnyNull.sInstance ) ;
			}
			else
			{
				if ( val instanceof BG_TAnyNull )
				{
					BGOut.WriteObject( val ) ;
				}
				else
				{
					BGOut.WriteBG_TAnyPrefix( val ) ;

					BGOut.WriteObject( val ) ;

					BGOut.WriteBG_TAnyPostfix() ;
				}
			}
		}
	}
}

// ----------
// BG_UnPack
// ----------
//
public final void BG_UnPack( BG_IInputStream BGIn )
	throws IOException
{
	// Reads the layout BG_Pack writes. The table's initial capacity is capped at 64, so a large
	// count from the stream does not preallocate a large table. A value that is a BG_TTree is kept
	// as a subtree, and any other value is wrapped in a new leaf.
	final int  siz = (int) BGIn.PullBG_TUInt32() ;
	String  childName ;
	Object  obj ;

	if ( siz > 0 )
	{
		iChildren = new Hashtable( Math.min( siz, 64 ) ) ;
	}
	else
	{
		iChildren = null ;
		iData = BGIn.ReadObject() ;
	}

	for ( int i = 0 ; i < siz ; ++i )
	{
		childName = (String) BGIn.ReadObject() ;
		obj = BGIn.ReadObject() ;

		if ( obj instanceof BG_TTree )
		{
			AddChild( childName, (BG_TTree)obj ) ;
		}
		else
		{
			AddChild( childName, new BG_TTree( obj )) ;
		}
	}
}

public void BG_WriteTo( PrintWriter s )
	throws IOException
{
	// Prints one line per child, in order, as [ name ] = value after the stream's indent; a leaf
	// child with null data prints as BG_TTree { }. A leaf node prints only the leading newline.
	final BG_THumanReadableOutputStream  BGOut = new BG_THumanReadableOutputStream( s ) ;

	s.println() ;
	String  indent = BGOut.IndentString() ;

	if ( iChildren != null )
	{
		final String []  chds = GetChildrenList() ;

		for ( int k = 0 ; k < chds.length ; ++k )
		{
			final String    key  =  chds[ k ] ;
			final BG_TTree  subTree  =  (BG_TTree) iChildren.get( key ) ;

			s.print( indent ) ;
			s.print( "[ " ) ;
			BGOut.WriteObject( key, false ) ;
			s.print( " ] = " ) ;

			if ( subTree.IsLeaf() )
			{
				if ( subTree.GetData() != null )
				{
					BGOut.WriteObject( subTree.GetData(), false ) ;
				}
				else
				{
					s.print( "BG_TTree { }" ) ;
				}
			}
			else
			{
				BGOut.WriteObject( subTree, false ) ;
			}

			s.println() ;
		}
	}
}

public void BG_ReadFrom( StreamTokenizer s )
	throws IOException, BG_EHRSyntaxError
{
	// Each newline or '[' token is followed by a key, then ']', '=' and a value. A '}' is pushed
	// back for the caller to consume, end of input throws EOFException, and any other token raises
	// a syntax error. Keys are cast to String.
	final BG_THumanReadableInputStream  BGIn = new BG_THumanReadableInputStream( s ) ;

	boolean    cont = true ;
	int        token  ;
	Object     key, val ;

	if ( iChildren == null )
	{
		iChildren = new Hashtable( 5 ) ;
	}

	while ( cont )
	{
		token = s.nextToken() ;

		switch ( token )
		{
		case StreamTokenizer.TT_EOF:
			throw new EOFException() ;

		case '\n':
		case '[':
			break ;

		case '}':
			s.pushBack() ;
			cont = false ;
			break ;

		default:
			throw new BG_EHRSyntaxError( "BG_THumanReadableInputStream.ReadHashtable:UnExpected character <" + String.valueOf( token ) + "> at line " + String.valueOf( s.lineno())) ;
		}

		if ( !cont )  break ;

		key = BGIn.ReadObject() ;

		token = s.nextToken() ;
		if ( token != ']' )
		{
			throw new BG_EHRSyntaxError( "ReadBG_TTree:Missing ] at line " + String.valueOf( s.lineno())) ;
		}

		token = s.nextToken() ;
		if ( token != '=' )
		{
			throw new BG_EHRSyntaxError( "ReadBG_TTree:Missing = at line " + String.valueOf( s.lineno())) ;
		}

		val = BGIn.ReadObject() ;

		if ( val instanceof BG_TTree )
		{
			AddChild(( String )key, (BG_TTree)val ) ;
		}
		else
		{
			AddChild(( String )key, new BG_TTree( val )) ;
		}
	}
}

/**
 * Adds to tgtTree every child of srcTree it lacks and keeps the target's existing children and
 * data. A missing leaf gets a new leaf sharing the same data object, and a missing inner node
 * starts as an empty node that is then filled recursively. Copying {a:{b:1}} into an empty target
 * adds a, then a/b holding 1.
 */
public static void ImposeStructure( BG_TTree srcTree, BG_TTree tgtTree )
{
	BG_TTree  sChild, tChild ;

	final String  []  children = srcTree.GetChildrenList() ;

	for ( int i = 0 ; i < children.length; ++i )
	{
		sChild = srcTree.GetChild( children[ i ]) ;
		tChild = tgtTree.GetChild( children[ i ]) ;

		if ( tChild == null )
		{
			if ( sChild.IsLeaf() )
			{
				tgtTree.Add( children[ i ], new BG_TTree( sChild.GetData() )) ;
			}
			else
			{
				tChild = new BG_TTree( 0 ) ;
				tgtTree.Add( children[ i ], tChild ) ;
				ImposeStructure( sChild, tChild ) ;
			}
		}
		else
		{
			ImposeStructure( sChild, tChild ) ;
		}
	}
}

/**
 * Lists top-level child names that differ: when both sides have children, a name appears once if
 * its subtree differs or exists on only one side. If either side is a leaf, all child names of the
 * other are listed. Null means nothing was listed, which includes equal trees and also two leaves
 * whose data differ. {a:1,b:2} against {a:1,b:3,c:4} gives [b, c].
 */
public List<String> resembles( final BG_TTree tr )
{
	if ( isSame( tr )) return null ;

	final List<String> retval = new ArrayList<String>( 10 ) ;

	if ( iChildren != null )
	{
		String  []  children = GetChildrenList() ;

		if ( tr.IsLeaf())
		{
			for ( int i = 0;i < children.length; ++i )
			{
				retval.add( children[ i ]) ;
			}
		}
		else
		{
			for ( int i = 0;i < children.length; ++i )
			{
				if ( !GetChild( children[ i ]).isSame( tr.GetChild( children[ i ])))
				{
					retval.add( children[ i ]) ;
				}
			}

			children = tr.GetChildrenList() ;
			for ( int i = 0;i < children.length; ++i )
			{
				if ( !tr.GetChild( children[ i ]).isSame( GetChild( children[ i ])))
				{
					if ( !retval.contains( children[ i ]))
					{
						retval.add( children[ i ]) ;
					}
				}
			}
		}
	}
	else
	{
		final  String  []  children = tr.GetChildrenList() ;

		if ( children != null )
		{
			for ( int i = 0;i < children.length; ++i )
			{
				retval.add( children[ i ]) ;
			}
		}
	}

	return  ( retval.size() > 0 ) ? retval : null ;
}

/**
 * Deep equality covers the same child-name sets, compared sorted so order is ignored, and
 * recursively equal subtrees. Data is compared with equals, and two null data values count as
 * equal.
 */
private boolean isSame( final BG_TTree tr )
{
	if ( tr == null )  return false ;

	if ( iChildren != null )
	{
		if ( tr.iChildren == null )  return false ;
		if ( iChildren.size() != tr.iChildren.size() )  return false ;

		String  []  children1 = GetChildrenList() ;
		Arrays.sort( children1 ) ;

		String  []  children2 = tr.GetChildrenList() ;
		Arrays.sort( children2 ) ;

		for ( int i = 0;i < children1.length; ++i )
		{
			if ( !children1[ i ].equals( children2[ i ]))
			{
				return  false ;
			}
		}

		for ( int i = 0;i < children1.length; ++i )
		{
			if ( !GetChild( children1[ i ]).isSame( tr.GetChild( children1[ i ])))
			{
				return  false ;
			}
		}
	}
	else
	{
		if ( tr.iChildren != null )  return false ;
	}

	if ( iData != null )
	{
		if ( tr.iData == null )  return false ;
		return  iData.equals( tr.iData ) ;
	}

	if ( tr.iData != null )  return false ;
	return  true ;
}

} // class BG_TTree

/* [eof] */
