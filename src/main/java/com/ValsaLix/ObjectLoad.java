/*
 * Loads the eighteen meshes named in object_res from raw Android resources and parses a narrow
 * OBJ-style text format (v, vt, vn and triangle f lines) into flat per-triangle arrays, then into
 * direct native-order buffers. The constructor does all parsing and must run first. initVBO then
 * copies each buffer into OpenGL ES 1.1 buffer objects and drops the client copies. Draw renders
 * one object by index from those buffer objects, and freeHardwareBuffers deletes them with the GL
 * kept by initVBO. Positions are stored as 16.16 fixed point, normals and texture coordinates as
 * floats.
 */
package com.ValsaLix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class ObjectLoad {
	
		/**
		 * Scratch lists reused for each resource: they are cleared before each file and set to
		 * null once all files are loaded, so they only hold data inside the constructor. Faces
		 * keep references into the other three lists.
		 */
		ArrayList <VertexF>		verticies;
	    ArrayList <UVCoord>		uvs;
	    ArrayList <Face>		faces;
	    ArrayList <NormalF> 	normales;
	    
		/**
		 * Client-side buffers, one per object index; they exist only between the constructor and
		 * initVBO, which sets them to null after uploading.
		 */
		IntBuffer[] 	vertexBuffer;
		FloatBuffer[] 	textureBuffer; 
		FloatBuffer[] 	normalBuffer;
		ShortBuffer[] 	faceBuffer;
		
		/**
		 * Buffer object names per object index, filled by initVBO, read by Draw and reset to 0 by
		 * freeHardwareBuffers.
		 */
		int[]			vertexBufferIndex;
		int[]			indexBufferIndex;
		int[]			textureCoordBufferIndex;
		int[]			normalBufferIndex;
		int []			Indices_Length;
		
		/**
		 * Replaced for each resource, so after construction it only refers to the last object's
		 * arrays.
		 */
		Objet3D			objet3D;
		
		/**
		 * Must equal the length of object_res, since every per-object array is sized with it and
		 * every loop runs over it.
		 */
		int		Object_Total = 18;
		
		/**
		 * The position of a name in this array is the element number passed to Draw.
		 */
		static	String[]	object_res = {
			"teet_objet_01_sol_zn",
			"teet_objet_02_bloc_contour_zn",
			"teet_objet_03_sphere_v2_zn",
			"teet_objet_04_box_v3_zn",
			"teet_objet_05_disque_zn",
			"teet_objet_06_bille_noire_zn",
			"teet_objet_07_gant_boxe_zn",
			"teet_objet_08_helice_part1_zn",
			"teet_objet_09_helice_part2_zn",
			"teet_objet_10_canon_v2_zn",
			"teet_objet_11_canon_boule_zn",
			"teet_objet_12_gyroscope_part1_zn",
			"teet_objet_13_gyroscope_part2_zn",
			"teet_objet_14_aimant_part1_zn",
			"teet_objet_15_aimant_part2_zn",
			"teet_objet_16_teleport_zn",
			"teet_objet_17_wing_part1_base_zn",
			"teet_objet_18_wing_part2_helice_zn",
		};
		
		private final static String SPACE = " ";
	    private final static String SLASH = "/";

	    Context context;
	    /**
	     * Set by initVBO and reused by freeHardwareBuffers, so freeing needs an earlier initVBO.
	     */
	    GL10 gl_temp;
	    
	    /**
	     * Flattened arrays for one object: vertexCount counts emitted vertices (three per
	     * triangle); vertices and normales hold three values per vertex, tex two, indices one.
	     */
	    public class Objet3D {
			public int vertexCount = 0;
			public int[] vertices;
			public float[] normales;
			public short[] indices;
			public float[] tex;
		}
	    
		public ObjectLoad(Context contextCurrent) throws IOException {
			String line;

	        int pos3;
	        int faceCount = 0;
	        context = contextCurrent;
	        verticies = new ArrayList <VertexF>();
	        uvs = new ArrayList <UVCoord>();
	        faces = new ArrayList <Face>();
	        normales = new ArrayList <NormalF>();
	        
	        vertexBuffer = new IntBuffer[Object_Total];
			textureBuffer = new FloatBuffer[Object_Total];
			normalBuffer = new FloatBuffer[Object_Total];
			faceBuffer = new ShortBuffer[Object_Total];
			Indices_Length = new int[Object_Total];
			
			for (int c = 0; c < Object_Total; c++)
			{
		        objet3D = new Objet3D();
		        // getIdentifier returns 0 for an unknown name, and openRawResource then throws, so
		        // the whole load fails.
		        InputStreamReader isr = new InputStreamReader(context.getResources().openRawResource(context.getResources().getIdentifier(object_res[c], "raw", "com.ValsaLix")));
		        BufferedReader reader = new BufferedReader(isr);
		        
		        line = reader.readLine();
		        verticies.clear();
		        uvs.clear();
		        faces.clear();
		        normales.clear();
		    	// Lines with fewer than two space-separated tokens are skipped, as are unknown
		    	// keywords; f lines refer to entries already read, counted from 1.
		    	while (line != null) {
		    		StringTokenizer st = new StringTokenizer(line, SPACE);
		    		if (st.countTokens() > 1) {
		    			String temp = st.nextToken(SPACE);
		    			if (temp.equals("v"))
		    			{
		    				VertexF vertex = new VertexF();
		    				vertex.x = Float.valueOf(st.nextToken());
		    				vertex.y = Float.valueOf(st.nextToken());
		    				vertex.z = Float.valueOf(st.nextToken());
		    				verticies.add(vertex);
		    			} 
		    			else if (temp.equals("vt")) 
		    			{
		    				UVCoord uv = new UVCoord();
		    				uv.u = Float.valueOf(st.nextToken());
		    				uv.v = Float.valueOf(st.nextToken());
		    				uvs.add(uv);
		    			} 
		    			else if (temp.equals("vn")) 
		    			{
		    				NormalF normal = new NormalF();
		    				normal.x = Float.valueOf(st.nextToken());
		    				normal.y = Float.valueOf(st.nextToken());
		    				normal.z = Float.valueOf(st.nextToken());
		    				normales.add(normal);
		    			} 
		    			else if (temp.equals("f")) 
		    			{
		    				Face face = new Face();
		    				String token;

		    				// Corners must be written as v/vt/vn. Switching delimiters mid-line
		    				// makes the first token keep its leading space (hence trim) and the
		    				// third start with the slash (hence substring); "f 1/2/3 4/5/6 7/8/9"
		    				// yields " 1", "2", "/3", then " 4" and so on. Only three corners are
		    				// read.
		    				token = st.nextToken(SLASH);
		    				face.v1 = verticies.get(Integer.valueOf(token.trim()) - 1);
		    				token = st.nextToken(SLASH);
		    				face.uv1 = uvs.get(Integer.valueOf(token.trim()) - 1);
		    				token = st.nextToken(SPACE);
		    				pos3 = Integer.valueOf(token.substring(1));
		    				face.n1 = normales.get(pos3 - 1);

		    				token = st.nextToken(SLASH);
		    				face.v2 = verticies.get(Integer.valueOf(token.trim()) - 1);
		    				token = st.nextToken(SLASH);
		    				face.uv2 = uvs.get(Integer.valueOf(token.trim()) - 1);
		    				token = st.nextToken(SPACE);
		    				pos3 = Integer.valueOf(token.substring(1));
		    				face.n2 = normales.get(pos3 - 1);

		    				token = st.nextToken(SLASH);
		    				face.v3 = verticies.get(Integer.valueOf(token.trim()) - 1);
		    				token = st.nextToken(SLASH);
		    				face.uv3 = uvs.get(Integer.valueOf(token.trim()) - 1);
		    				token = st.nextToken(SPACE);
		    				pos3 = Integer.valueOf(token.substring(1));
		    				face.n3 = normales.get(pos3 - 1);

		    				faces.add(face);
		    			}
		    		}
		    		line = reader.readLine();
		    	}
		    	
		        // Vertices are not shared between triangles: n faces give 3n vertices, 9n position
		        // and normal values, 6n texture values and 3n indices.
		        faceCount = faces.size();
		        objet3D.vertexCount = faceCount * 3;
		        objet3D.vertices = new int[objet3D.vertexCount * 3];
		        objet3D.normales = new float[objet3D.vertexCount * 3];
		        objet3D.tex = new float[objet3D.vertexCount * 2];
		        objet3D.indices = new short[objet3D.vertexCount];

		        for (int i = 0; i < faceCount; i++)
		        {
		            // Triangle i fills vertices and normales from i*9 to i*9+8, tex from i*6 to
		            // i*6+5 and indices from i*3 to i*3+2; for i = 2 that is vertices[18..26],
		            // tex[12..17] and indices 6, 7, 8.
		            Face face = faces.get(i);

		            objet3D.vertices[i * 9 + 0] = toFP(face.v1.x);
		            objet3D.vertices[i * 9 + 1] = toFP(face.v1.y);
		            objet3D.vertices[i * 9 + 2] = toFP(face.v1.z);

		            objet3D.vertices[i * 9 + 3] = toFP(face.v2.x);
		            objet3D.vertices[i * 9 + 4] = toFP(face.v2.y);
		            objet3D.vertices[i * 9 + 5] = toFP(face.v2.z);

		            objet3D.vertices[i * 9 + 6] = toFP(face.v3.x);
		            objet3D.vertices[i * 9 + 7] = toFP(face.v3.y);
		            objet3D.vertices[i * 9 + 8] = toFP(face.v3.z);

		            objet3D.normales[i * 9 + 0] = face.n1.x;
		            objet3D.normales[i * 9 + 1] = face.n1.y;
		            objet3D.normales[i * 9 + 2] = face.n1.z;

		            objet3D.normales[i * 9 + 3] = face.n2.x;
		            objet3D.normales[i * 9 + 4] = face.n2.y;
		            objet3D.normales[i * 9 + 5] = face.n2.z;

		            objet3D.normales[i * 9 + 6] = face.n3.x;
		            objet3D.normales[i * 9 + 7] = face.n3.y;
		            objet3D.normales[i * 9 + 8] = face.n3.z;

		            objet3D.tex[i * 6 + 0] = face.uv1.u;
		            objet3D.tex[i * 6 + 1] = face.uv1.v;

		            objet3D.tex[i * 6 + 2] = face.uv2.u;
		            objet3D.tex[i * 6 + 3] = face.uv2.v;

		            objet3D.tex[i * 6 + 4] = face.uv3.u;
		            objet3D.tex[i * 6 + 5] = face.uv3.v;

		            // Indices just count up in emission order. The short cast wraps above 32767,
		            // but GL reads them as unsigned, so they keep their value up to 65535
		            // vertices.
		            objet3D.indices[i * 3 + 0] = (short) (0 + i * 3);
		            objet3D.indices[i * 3 + 1] = (short) (1 + i * 3);
		            objet3D.indices[i * 3 + 2] = (short) (2 + i * 3);
		        }
		        reader.close();
		        
				// Direct buffers in native byte order, four bytes per int or float; position is
				// reset to 0 after put so glBufferData reads from the start.
				ByteBuffer vbb = ByteBuffer.allocateDirect(objet3D.vertices.length * 4);
				vbb.order(ByteOrder.nativeOrder());
				vertexBuffer[c] = vbb.asIntBuffer();
				vertexBuffer[c].put(objet3D.vertices);
				vertexBuffer[c].position(0);
				
				ByteBuffer vtbb = ByteBuffer.allocateDirect(objet3D.tex.length * 4);
				vtbb.order(ByteOrder.nativeOrder());
				textureBuffer[c] = vtbb.asFloatBuffer();
				textureBuffer[c].put(objet3D.tex);
				textureBuffer[c].position(0);
				
				ByteBuffer nbb = ByteBuffer.allocateDirect(objet3D.vertices.length * 4);
				nbb.order(ByteOrder.nativeOrder());
				normalBuffer[c] = nbb.asFloatBuffer();
				normalBuffer[c].put(objet3D.normales);
				normalBuffer[c].position(0);
				
				ByteBuffer ibb = ByteBuffer.allocateDirect(objet3D.indices.length * 4);
				ibb.order(ByteOrder.nativeOrder());
				faceBuffer[c] = ibb.asShortBuffer();
				faceBuffer[c].put(objet3D.indices);
				faceBuffer[c].position(0);
				Indices_Length[c] = objet3D.indices.length;
	        }
	        verticies = null;
		    uvs = null;
		    normales = null;
		    faces = null;
		}
		
		/**
		 * Call once after the constructor, with a GL that implements GL11. It uploads each
		 * object's four buffers as static buffer objects, sized in bytes as capacity times element
		 * size, then drops the client buffers, so a second call would find them null.
		 */
		public void initVBO(GL10 gl)
		{
			gl_temp = gl;
			vertexBufferIndex = new int[Object_Total];
			indexBufferIndex = new int[Object_Total];
			textureCoordBufferIndex = new int[Object_Total];
			normalBufferIndex = new int[Object_Total];	
			
			for (int cb = 0; cb < Object_Total; cb++)
			{
	                GL11 gl11 = (GL11) gl_temp;
	            
	                int[] buffer = new int[1];
	            
	                // Each glGenBuffers call overwrites buffer[0], so the name is copied out
	                // before the next call.
	                gl11.glGenBuffers(1, buffer, 0);
	                vertexBufferIndex[cb] = buffer[0];
	                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferIndex[cb]);
	                gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertexBuffer[cb].capacity() * 4, vertexBuffer[cb], GL11.GL_STATIC_DRAW);
	            
	                gl11.glGenBuffers(1, buffer, 0);
	                textureCoordBufferIndex[cb] = buffer[0];
	                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, textureCoordBufferIndex[cb]);
	                gl11.glBufferData(GL11.GL_ARRAY_BUFFER, textureBuffer[cb].capacity() * 4, textureBuffer[cb], GL11.GL_STATIC_DRAW);
	            
	                // Leaves no buffer bound, so later client-side array calls are not taken as
	                // offsets into a buffer object.
	                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	                
	                gl11.glGenBuffers(1, buffer, 0);
	                normalBufferIndex[cb] = buffer[0];
	                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, normalBufferIndex[cb]);
	                gl11.glBufferData(GL11.GL_ARRAY_BUFFER, normalBuffer[cb].capacity() * 4, normalBuffer[cb], GL11.GL_STATIC_DRAW);
	                
	                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	                
	                gl11.glGenBuffers(1, buffer, 0);
	                indexBufferIndex[cb] = buffer[0];
	                gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferIndex[cb]);
	                gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, faceBuffer[cb].capacity() * 2, faceBuffer[cb], GL11.GL_STATIC_DRAW);
	                
	                gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
			
		    vertexBuffer = null;	
		    textureBuffer = null;	
		    faceBuffer = null;	
		    normalBuffer = null;	
		}
		
		/**
		 * Deletes the four buffer objects of every object and zeroes their names. Slot cb of the
		 * scratch array serves as the one-element source, with cb passed as the offset.
		 */
		public void freeHardwareBuffers() {
			 int[] buffer = new int[Object_Total];
			 for (int cb = 0; cb < Object_Total; cb++)
			 {
		        GL11 gl11 = (GL11) gl_temp;
		        buffer[cb] = vertexBufferIndex[cb];
		        gl11.glDeleteBuffers(1, buffer, cb);
		  
		        buffer[cb] = textureCoordBufferIndex[cb];
		        gl11.glDeleteBuffers(1, buffer, cb);
		  
		        buffer[cb] = normalBufferIndex[cb];
		        gl11.glDeleteBuffers(1, buffer, cb);
		  
		        buffer[cb] = indexBufferIndex[cb];
		        gl11.glDeleteBuffers(1, buffer, cb);
		  
		        vertexBufferIndex[cb] = 0;
		        textureCoordBufferIndex[cb] = 0;
		        normalBufferIndex[cb] = 0;
		        indexBufferIndex[cb] = 0;
			 }
		}

		/**
		 * Draws object element (0 to Object_Total - 1). Each glBindBuffer must come before its
		 * pointer call, because the pointer captures the bound array buffer at offset 0; positions
		 * use GL_FIXED to match toFP. Afterwards no buffer is bound and the three client arrays
		 * are disabled again.
		 */
		public void Draw(GL10 gl, int element)
		{
			GL11 gl11 = (GL11) gl;
	        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferIndex[element]);
	        gl11.glVertexPointer(3, GL10.GL_FIXED, 0, 0);
	        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, textureCoordBufferIndex[element]);
	        gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
	        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, normalBufferIndex[element]);
	        gl11.glNormalPointer(GL10.GL_FLOAT, 0, 0);
	        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferIndex[element]);
	        gl11.glDrawElements(GL10.GL_TRIANGLES, Indices_Length[element], GL10.GL_UNSIGNED_SHORT, 0);
	        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		
		// Conversion en virgule fixe 16.16
		private static int toFP(final float value) {
	        // Multiplies by 2^16 and truncates toward zero: 1.5 becomes 98304, -0.25 becomes
	        // -16384.
	        return (int) (value * 65536.0);
	    }

	    private static class VertexF {
	        public float x;
	        public float y;
	        public float z;
	    }

	    private static class UVCoord {
	        public float u;
	        public float v;
	    }

	    private static class NormalF {
	        public float x;
	        public float y;
	        public float z;
	    }

	    /**
	     * One triangle, with references to the parsed vertex, normal and texture entry for each of
	     * its three corners.
	     */
	    private static class Face {
	        public VertexF v1;
	        public VertexF v2;
	        public VertexF v3;
	        public NormalF n1;
	        public NormalF n2;
	        public NormalF n3;
	        public UVCoord uv1;
	        public UVCoord uv2;
	        public UVCoord uv3;
	    }
}
