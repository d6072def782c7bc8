package calnovan.io;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * <br>
 * WKT ( Text ) 와 GEOM ( Geometry Library ) Conversion .
 */
public class WKT2GEOM
{

	private static final String EMPTY = "EMPTY";
	private static final String COMMA = ",";
	private static final String L_PAREN = "(";
	private static final String R_PAREN = ")";
	/**
	 * This field is shared by the read methods; convert makes a fresh instance per call so
	 * separate calls never share a tokenizer.
	 */
	private StreamTokenizer tokenizer;

	public static XGeometry convert( String wkt ) throws Exception
	{
		WKT2GEOM cvt = new WKT2GEOM() ;
		return cvt.read( wkt ) ;
	}
	
	public XGeometry read( String wkt ) throws Exception
	{
		StringReader reader = new StringReader( wkt );
		try {
			tokenizer = new StreamTokenizer( reader );
			// resetSyntax makes every character ordinary, which turns off StreamTokenizer's own
			// number parsing. Digits, signs, dot and letters become word characters, so numbers
			// such as 1.5e3 arrive as words for Double.parseDouble. Parentheses and commas stay
			// ordinary and come back as single-character tokens.
			tokenizer.resetSyntax();
			tokenizer.wordChars( 'a', 'z');
			tokenizer.wordChars( 'A', 'Z');
			// Characters 160 to 255 are word characters too.
			tokenizer.wordChars( 128 + 32, 255);
			tokenizer.wordChars( '0', '9');
			tokenizer.wordChars( '-', '-');
			tokenizer.wordChars( '+', '+');
			tokenizer.wordChars( '.', '.');
			// Control characters and space separate tokens; '#' starts a comment that runs to end
			// of line.
			tokenizer.whitespaceChars( 0, ' ');
			tokenizer.commentChar( '#' );
			return readGeometryTaggedText();
		}
		finally {
			// Closed whether parsing succeeds or throws.
			reader.close();
		}
	}

	/**
	 * Parses a GEOMETRY Tagged Text <br>
	 * ( see the OGC SFS spec ).
	 */
	private XGeometry readGeometryTaggedText() throws Exception
	{
		String type = null;
		try {
			// Only an IOException from the tokenizer turns into null; malformed tokens, including
			// end of input, still throw from getNextWord.
			type = getNextWord();
		} catch (IOException e) {
			return null ;
		} catch (ParseException e) {
			return null ;
		}

		// Tags match case-insensitively. Only these six are accepted, and any other tag, including
		// a collection, throws.
		if (type.equalsIgnoreCase("POINT"))
			return readPointText();
		else if (type.equalsIgnoreCase("LINESTRING"))
			return readLineStringText();
		else if (type.equalsIgnoreCase("POLYGON"))
			return readPolygonText();
		else if (type.equalsIgnoreCase("MULTIPOINT"))
			return readMultiPointText();
		else if (type.equalsIgnoreCase("MULTILINESTRING"))
			return readMultiLineStringText();
		else if (type.equalsIgnoreCase("MULTIPOLYGON"))
			return readMultiPolygonText();
		else
			throw new Exception(new StringBuilder("Unknown geometry type: ").append(type).toString());
	}

	/**
	 * Creates a <code>Point</code> using the next token in the stream.
	 *
	 * @return a <code>Point</code> specified by the next token in the stream
	 * @throws Exception if the point is empty or an unexpected token occurs
	 */
	private XPoint readPointText() throws Exception
	{
		// EMPTY throws instead of producing an empty point.
		String nextToken = getNextEmptyOrOpener();
		if ( nextToken.equals( EMPTY ) ) {
			throw new Exception( "Coordinate is Empty..." );
		}

		// Exactly two ordinates are read; a third number fails at getNextCloser.
		double x = getNextNumber();
		double y = getNextNumber();
		XPoint point = new XPoint( x, y );
		getNextCloser();
		return point;
	}

	/**
	 * Creates a <code>LineString</code> using the next token in the stream.
	 *
	 * @return a <code>LineString</code> specified by the next token in the stream
	 * @throws Exception if an unexpected token occurs
	 */
	private XLineString readLineStringText() throws Exception
	{
		return new XLineString( getCoordinates() );
	}



	/**
	 * Consumes the polygon's outer '(' and its closing ')'. The first ring in the text is the
	 * shell; it is stored last with holes in text order, so ((S),(H1),(H2)) gives [H1, H2, S], the
	 * same layout WKB2GEOM builds.
	 */
	private CoordinateSeq [] readPolygonCoordinate() throws Exception
	{
		String nextToken = getNextEmptyOrOpener();
		if ( nextToken.equals(EMPTY) ) {
			throw new Exception( "Coordinate is Empty..." );
		}
		ArrayList<CoordinateSeq> rings = new ArrayList<CoordinateSeq>();
		CoordinateSeq shell = getCoordinates();
		nextToken = getNextCloserOrComma();
		while ( nextToken.equals( COMMA ) ) { //  if comma exists
			CoordinateSeq h = getCoordinates();
			rings.add( h ) ;
			nextToken = getNextCloserOrComma();
		}
		rings.add( shell ) ;
		return rings.toArray( new CoordinateSeq[ rings.size() ] ) ;
	}


	/**
	 * Creates a <code>Polygon</code> using the next token in the stream.
	 *
	 * @return a <code>Polygon</code> specified by the next token in the stream
	 * @throws Exception if an unexpected token occurs
	 */
	private XPolygon readPolygonText() throws Exception
	{
		return new XPolygon( readPolygonCoordinate() ) ;
	}


	/**
	 * Creates a <code>MultiPoint</code> using the next tokens in the stream.
	 *
	 * @return a <code>MultiPoint</code> specified by the next token in the stream
	 * @throws Exception if an unexpected token occurs
	 */
	private XMultiPoint readMultiPointText() throws Exception
	{
		// Points must be bare pairs, as in MULTIPOINT (1 2, 3 4); the form with parenthesised
		// points fails in getNextNumber at the inner '('.
		return new XMultiPoint( getCoordinates() );
	}

	/**
	 * Creates a <code>MultiLineString</code> using the next token in the stream.
	 *
	 * @return a <code>MultiLineString</code> specified by the next token in the stream
	 * @throws Exception if an unexpected token occurs
	 */
	private XMultiLineString readMultiLineStringText() throws Exception
	{
		// At least one line is required; EMPTY throws.
		String nextToken = getNextEmptyOrOpener();
		if ( nextToken.equals( EMPTY ) )
			throw new Exception( "Coordinate is Empty..." );

		ArrayList<CoordinateSeq> lines = new ArrayList<CoordinateSeq>();
		CoordinateSeq line = getCoordinates();
		lines.add( line );
		nextToken = getNextCloserOrComma();
		while (nextToken.equals( COMMA ) ) {
			line = getCoordinates();
			lines.add(line);
			nextToken = getNextCloserOrComma();
		}

		return new XMultiLineString( lines.toArray( new CoordinateSeq[ lines.size() ] ) ) ;
	}

	/**
	 * Creates a <code>MultiPolygon</code> using the next token in the stream.
	 *
	 * @return a <code>MultiPolygon</code> specified by the next token in the stream
	 * @throws Exception if an unexpected token occurs
	 */
	private XMultiPolygon readMultiPolygonText() throws Exception
	{
		String nextToken = getNextEmptyOrOpener();
		if ( nextToken.equals( EMPTY ) ) {
			throw new Exception( "Coordinate is Empty..." );
		}

		ArrayList<CoordinateSeq> rings = new ArrayList<CoordinateSeq>();
		ArrayList<Integer> idxOfShell = new ArrayList<Integer>() ;

		/*----------------------------------------------------------
		 * 초기 Ring 정보
		 *---------------------------------------------------------*/
		CoordinateSeq [] seq = readPolygonCoordinate();
		for( CoordinateSeq s : seq ) rings.add( s ) ;
		// idx tracks the flattened index of each polygon's shell, which is its last ring. Polygons
		// with 2 and 3 rings give shells [1, 4].
		int idx = seq.length - 1 ; // Index
		idxOfShell.add( idx );

		nextToken = getNextCloserOrComma();
		while ( nextToken.equals( COMMA ) ) {
			seq = readPolygonCoordinate();
			idx += seq.length;
			for( CoordinateSeq s : seq ) rings.add( s ) ;
			idxOfShell.add( idx );
			nextToken = getNextCloserOrComma();
		}

		/* ---------------------------------------------
		 * 최종적으로 Polygon Shell List & Ring List 작성
		 * --------------------------------------------- */
		int [] shellIdx = new int [ idxOfShell.size() ] ;
		for( int x=0; x < shellIdx.length; x++ ){
			shellIdx[x] = idxOfShell.get(x) ;
		}
		return new XMultiPolygon ( rings.toArray( new CoordinateSeq [ rings.size() ] ), shellIdx ) ;
	}

	/**
	 * Parses a sequence of <code>Coordinate</code>s.
	 *
	 * @return the next array of <code>Coordinate</code>s in the stream
	 * @throws Exception if an unexpected token occurs
	 */
	private CoordinateSeq getCoordinates() throws Exception
	{
		// A sequence needs at least one pair, and EMPTY throws. This also consumes the closing
		// ')'.
		String nextToken = getNextEmptyOrOpener();
		if ( nextToken.equals(EMPTY) ) {
			throw new Exception( "Coordinate is Empty..." );
		}
		CoordinateSeq seq = new CoordinateSeq() ;
		double x = getNextNumber();
		double y = getNextNumber();
		seq.append( x, y ) ;

		nextToken = getNextCloserOrComma();
		while (  nextToken.equals( COMMA) ) {
			x = getNextNumber();
			y = getNextNumber();
			seq.append( x, y ) ;
			nextToken = getNextCloserOrComma();
		}
		return seq ;
	}

	/**
	 * Returns the next number in the stream.
	 *
	 * @return the next number in the stream
	 * @throws Exception if the next token is not a number
	 */
	private double getNextNumber() throws Exception
	{
		int type = tokenizer.nextToken();
		switch ( type ) {
		case StreamTokenizer.TT_WORD : {
			try {
				// Numbers come in as words, so a word that is not a valid double, such as 1-2, is
				// reported as an invalid number.
				return Double.parseDouble( tokenizer.sval );
			} catch (NumberFormatException ex) {
				throw new Exception( new StringBuilder("Invalid number: ").append( tokenizer.sval ).toString() );
			}
		}
		default : {
			throw new Exception( new StringBuilder("Expected number but found ").append( tokenString() ).toString() );
		}
		}
	}

	/**
	 * Returns the next ")" in the stream.
	 *
	 * @return the next ")" in the stream.
	 * @throws Exception if the next token is not ")"
	 */
	private String getNextCloser() throws Exception
	{
		String nextWord = getNextWord();
		if ( nextWord.equals( R_PAREN) ) {
			return nextWord;
		}
		throw new Exception(new StringBuilder("Expected ) but found ").append(tokenString()).toString());
	}

	/**
	 * Returns the next ")" or "," in the stream.
	 *
	 * @return the next ")" or "," in the stream.
	 * @throws Exception if the next token is not ")" or ","
	 */
	private String getNextCloserOrComma() throws Exception
	{
		String nextWord = getNextWord();
		if( nextWord.equals( COMMA ) || nextWord.equals( R_PAREN ) ){
			return nextWord;
		}
		throw new Exception( new StringBuilder("Expected , or ) but found ").append( tokenString() ).toString() );
	}

	/**
	 * Returns an EMPTY string or the next "(" in the stream.
	 *
	 * @return the next "(" in the stream
	 * @throws Exception if the next token is not an EMPTY or "("
	 */
	private String getNextEmptyOrOpener() throws Exception
	{
		String nextWord = getNextWord();
		if (nextWord.equals(EMPTY) || nextWord.equals(L_PAREN)) {
			return nextWord;
		}
		throw new Exception(new StringBuilder("Expected EMPTY or ( but found ").append(tokenString()).toString());
	}

	/**
	 * Returns the next word in the stream; "EMPTY" is returned in uppercase.
	 *
	 * @return the next word in the stream
	 * @throws Exception if the next token is not a word
	 */
	private String getNextWord() throws Exception
	{
		int type = tokenizer.nextToken();
		switch ( type ) {
		case StreamTokenizer.TT_WORD : {
			String word = tokenizer.sval;
			// EMPTY is returned as the uppercase constant so callers can compare with equals
			// whatever the input case.
			if ( word.equalsIgnoreCase( EMPTY ) )
				return EMPTY;
			return word;
		}
		// Ordinary characters come back with their own char code in ttype.
		case '(' : return L_PAREN;
		case ')' : return R_PAREN;
		case ',' : return COMMA;
		}
		throw new Exception(new StringBuilder("Expected word but found ").append( tokenString() ).toString());
	}

	private String tokenString()
	{
		// Used only for error messages; ordinary characters print as themselves.
		switch ( tokenizer.ttype ) {
		case StreamTokenizer.TT_NUMBER : return "<NUMBER>";
		case StreamTokenizer.TT_EOL : return "End-of-Line";
		case StreamTokenizer.TT_EOF : return "End-of-Stream";
		case StreamTokenizer.TT_WORD : return new StringBuilder("'").append( tokenizer.sval).append("'").toString();
		}
		return new StringBuilder("'").append( (char) tokenizer.ttype).append("'").toString();
	}

}
