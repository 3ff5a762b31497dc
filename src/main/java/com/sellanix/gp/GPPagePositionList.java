/*
 * Organizes an edition's documents into an ordered list of page positions, each holding a left
 * document and possibly a right one, and answers lookups against that list. build walks the
 * edition's document list once. It decides which documents get their own position and which are
 * attached as the right half of the previous one. This depends on the edition's orientation flag,
 * the landscape flag and each document's type. The page, special, shortcut and pinch counters are
 * filled by the same pass. The lookup methods then scan the stored positions in order, so their
 * results depend on the order build produced.
 */
package com.sellanix.gp;

import Helpers.Helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class GPPagePositionList
{
	public ArrayList<GPPagePosition> pagePositions=new ArrayList<GPPagePosition>();
	public int orientation;
	
	public int pageCount;
	public int specialPageCount;
	public int shortcutPageCount;
	public int pinchPageCount;
	
	public GPPagePosition currentDocument;
	public int currentPage;
	
	
	/**
	 * Orientation codes 1 to 4; the two predicates below treat 1 and 4 as portrait and 2 and 3 as
	 * landscape, so any other value is neither.
	 */
	static public final int UIInterfaceOrientationPortrait=1;
	static public final int UIInterfaceOrientationLandscapeLeft=2;
	static public final int UIInterfaceOrientationLandscapeRight=3;
	static public final int UIInterfaceOrientationUpsideDown=4;

	
	public static  Boolean UIInterfaceOrientationIsPortrait(int orientation)
	{
		if(orientation==UIInterfaceOrientationPortrait || orientation == UIInterfaceOrientationUpsideDown)
			return true;
		return false;
	}
	
	public static Boolean UIInterfaceOrientationIsLandscape(int orientation)
	{
		if(orientation==UIInterfaceOrientationLandscapeLeft || orientation == UIInterfaceOrientationLandscapeRight)
			return true;
		return false;
	}
	
	/**
	 * Reduces the orientation to a landscape flag before building, so portrait and any unknown
	 * code lay out the same way.
	 */
	public static GPPagePositionList initWithInterfaceOrientation(int orientation,GPEdition issue)
	{
		Boolean isLandscape=GPPagePositionList.UIInterfaceOrientationIsLandscape(orientation);
		GPPagePositionList p=new GPPagePositionList();
		
		p.build(isLandscape, issue);
		return p;
	}
	
	public GPPagePosition pagePositionAtIndex(int index)
	{
		GPPagePosition retVal;
		
		
		// An index at or past the end is logged and yields null rather than throwing.
		if(index>=pagePositions.size())
		{
			{
				Helper.oppLog(Log.ERROR,"GPPagePositionList","Page Position out of range");
				retVal= null;
			}
				
		}
		else
			retVal = (GPPagePosition)pagePositions.get(index);
		
		return retVal;
	}
	
	public int count()
	{
		return pagePositions.size();
	}
	
	/**
	 * Returns the held list itself, so changes made by a caller alter this object's positions.
	 */
	public ArrayList<GPPagePosition>  allPositions()
	{
		return pagePositions;
	}
	
	
	/**
	 * Matches by object identity on either side, not by document ID; the first position in list
	 * order wins.
	 */
	public GPPagePosition findPagePositionForDocument(GPDocument document)
	{
		GPPagePosition position=null;
		
	    Iterator <GPPagePosition> iter=pagePositions.iterator();
	    while (iter.hasNext()) 
	    {
	        position = iter.next();
	        {
	            if(position.l_document==document || position.r_document==document)
	            {
	                return position;
	            }
	        }
	    }
		return null;
	}
	
	public GPPagePosition findPagePositionForDocumentByID(String docID)
	{
		GPPagePosition position=null;
	    
	    Iterator <GPPagePosition> iter=pagePositions.iterator();
	    while (iter.hasNext() ) 
	    {
	        position = iter.next();
	        // Null sides are skipped, and the ID comparison ignores case.
	        if((position.l_document!=null && position.l_document.docID.equalsIgnoreCase(docID)) || (position.r_document!=null && position.r_document.docID.equalsIgnoreCase(docID)))
	        {
	            return position;
	        }
	    }
	    return null;
	}
	
	/**
	 * Returns the zero-based position index whose left or right side holds this exact document
	 * starting at segmentNo, or -1 if none does.
	 */
	public int findPageIndexForDocument(GPDocument document,int segmentNo)
	{
		int pageIndex=0;
		for (GPPagePosition	position : pagePositions) 
		{
		    if((position.l_document!=null && position.l_document== document && position.l_startSegment==segmentNo) || (position.r_document!=null &&position.r_document==document && position.r_startSegment==segmentNo))
		        return pageIndex;
		    pageIndex++;
		}
		return -1;
	}
	
	/**
	 * Counts occupied sides left then right, with nthPage zero-based, and returns the one-based
	 * index of the position holding that side, or -1 when out of range.
	 */
	public int pageCountForNthPage(int nthPage)
	{
		int pageStartIndex = 1;
		int pageNumber = nthPage;
		for (GPPagePosition	position : pagePositions) 
		{
		  // The null test short-circuits, so empty sides do not consume a count. With positions
		  // [L] and [L,R], nthPage 2 reaches -1 on the second position's right side and returns 2.
		  if((position.l_document!=null)&&(--pageNumber == -1))
		        return pageStartIndex;
		  if((position.r_document!=null) && (--pageNumber == -1))
		        return pageStartIndex;
		  
			pageStartIndex++;
		}
		return -1;
	}
	
	public boolean isEven(int x)
	{
		return (x & 1)== 0;
	}
	
	/**
	 * Builds into local counters and a new list, then assigns them all at the end; the previous
	 * positions stay in place until the pass completes.
	 */
	public void build(Boolean isLandscape,GPEdition issue)
	{
		int tmpPageCount=0;
		int tmpSpecialPageCount=0;
		int tmpShortcutPageCount=0;
		int tmpPinchPageCount=0;
		int documentCount=0;

		GPPagePosition lastPosition=null;
		ArrayList<GPPagePosition> newPagePositions=new ArrayList<GPPagePosition>();
		
		GPDocument doc;
		int docLoopCount = 0;
		int lastPageType=0;
		for(docLoopCount=0;docLoopCount < issue.documentList.size();++docLoopCount)
			{
				doc =  issue.documentList.get(docLoopCount);
			
			// This branch tests the edition's own orientation field, not the isLandscape argument.
			if(issue.orientation==GPPagePositionList.UIInterfaceOrientationUpsideDown)
			{
				if((doc.docType==1)||(doc.docType==6))documentCount++;
				
				// documentCount counts only type 1 and 6 documents. In landscape, documents 1 and
				// 2 stay single, 3 opens a position, 4 joins it as the right side, 5 opens
				// another, and so on. When no position is pending, an even-numbered document is
				// not placed at all.
				if(isLandscape && isEven(documentCount) && documentCount>2 && ((doc.docType==1)||(doc.docType==6)))
				{
					if(lastPosition!=null)
					{
						lastPosition.setRightDocument(doc, 0, doc.numSegments);
						lastPosition=null;
					}
				}

				else if((doc.docType==1)||(doc.docType==6))
				{
					GPPagePosition pagePosition=GPPagePosition.initWithDocument(doc, 0, doc.numSegments);
					newPagePositions.add(pagePosition);
					tmpPageCount++;
					lastPosition=null;
					if(doc.docType==6){tmpShortcutPageCount++;}
					lastPageType=0;
					if(documentCount>2)lastPosition=pagePosition;
				}
				else 
				{
					GPPagePosition pagePosition=GPPagePosition.initWithDocument(doc, 0, doc.numSegments);
					newPagePositions.add(pagePosition);
					tmpSpecialPageCount++;
					lastPosition=null;
					lastPageType=0;
				}
			}
			else
			{	
				if(doc.docType==5) // insert_pinch_documents
				{
					// Each pinch segment is its own page. tmpPinchPageCount runs across all pinch
					// documents, and a position is left pending only when that count is even. So
					// in landscape, segment 1 stands alone, segment 2 opens a position that
					// segment 3 fills, segment 4 opens one that segment 5 fills.
					for(int segLoop=0; segLoop < doc.numSegments;++segLoop)
					{
						tmpPinchPageCount++;
						if(lastPosition != null && lastPosition.r_document == null)
						{
							lastPosition.setRightDocument(doc,segLoop,1);
							lastPosition=null;
						}
						else
						{
							lastPosition=null;
							GPPagePosition pagePosition=GPPagePosition.initWithDocument(doc, segLoop, 1);
							newPagePositions.add(pagePosition);
							pagePosition.isPinch=true;
							int pageType=0;
							// In portrait, after at least one earlier page, justification
							// alternates between 1 and -1. Any non-pinch document resets
							// lastPageType to 0, so the next pinch page starts at 1.
							if(!isLandscape && tmpPageCount>0)
							{
								if(lastPageType==1)pageType=-1;else pageType=1;
							}
							pagePosition.justifyPagePosition=pageType;
							lastPageType=pageType;
							tmpPageCount++;
							if(isLandscape && isEven(tmpPinchPageCount)==true)lastPosition=pagePosition;
						}
					}

				}
				else if((doc.docType==1)||(doc.docType==6))
				{
					GPPagePosition pagePosition=GPPagePosition.initWithDocument(doc, 0, doc.numSegments);
					newPagePositions.add(pagePosition);
					tmpPageCount++;
					lastPosition=null;
					if(doc.docType==6){tmpShortcutPageCount++;}
					lastPageType=0;
				}
				else
				{
					GPPagePosition pagePosition=GPPagePosition.initWithDocument(doc, 0, doc.numSegments);
					newPagePositions.add(pagePosition);
					tmpSpecialPageCount++;
					lastPosition=null;
					lastPageType=0;
				}
			}
		}
		
		 pageCount=tmpPageCount;
		 specialPageCount=tmpSpecialPageCount;
		 shortcutPageCount=tmpShortcutPageCount;
		 pinchPageCount=tmpPinchPageCount;
		 pagePositions=newPagePositions;
		
	}
}
