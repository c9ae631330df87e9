<?xml version="1.0" encoding="UTF-8"?>
<!--
	CN23 customs declaration (vámáru-nyilatkozat): one page per /dtos/vamaruNyilatkozatDto.
	Parameter lang (app.cn23.lang, default fr_hu): the labels are printed in the language before
	the underscore (fr or en) next to the Hungarian text.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:output method="xml" encoding="UTF-8"/>
	<xsl:param name="versionParam"/>
	<xsl:param name="lang" select="'fr_hu'"/>

	<xsl:template name="label">
		<xsl:param name="hu"/>
		<xsl:param name="fr"/>
		<xsl:param name="en"/>
		<xsl:choose>
			<xsl:when test="starts-with($lang, 'fr')"><xsl:value-of select="concat($hu, ' / ', $fr)"/></xsl:when>
			<xsl:when test="starts-with($lang, 'en')"><xsl:value-of select="concat($hu, ' / ', $en)"/></xsl:when>
			<xsl:otherwise><xsl:value-of select="$hu"/></xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template name="box">
		<xsl:param name="checked"/>
		<xsl:choose>
			<xsl:when test="$checked = 'true'">&#x2612; </xsl:when>
			<xsl:otherwise>&#x2610; </xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template match="/">
		<fo:root font-family="DejaVu Sans" font-size="9pt">
			<fo:layout-master-set>
				<fo:simple-page-master master-name="A4" page-width="210mm" page-height="297mm" margin="12mm">
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<xsl:for-each select="/dtos/*">
				<fo:page-sequence master-reference="A4">
					<fo:flow flow-name="xsl-region-body">
						<xsl:apply-templates select="." mode="page"/>
					</fo:flow>
				</fo:page-sequence>
			</xsl:for-each>
		</fo:root>
	</xsl:template>

	<xsl:template match="*" mode="page">
		<xsl:variable name="c" select="cn23Adatok"/>
		<fo:block font-size="14pt" font-weight="bold" space-after="2mm">CN 23 –
			<xsl:call-template name="label"><xsl:with-param name="hu" select="'Vámáru-nyilatkozat'"/><xsl:with-param name="fr" select="'Déclaration en douane'"/><xsl:with-param name="en" select="'Customs declaration'"/></xsl:call-template>
		</fo:block>
		<fo:block space-after="3mm">
			<xsl:call-template name="label"><xsl:with-param name="hu" select="'Ragszám'"/><xsl:with-param name="fr" select="'N° de l’envoi'"/><xsl:with-param name="en" select="'Item number'"/></xsl:call-template>:
			<fo:inline font-weight="bold"><xsl:value-of select="ragszam"/></fo:inline>
			<fo:inline padding-start="10mm">
				<xsl:call-template name="label"><xsl:with-param name="hu" select="'Dátum'"/><xsl:with-param name="fr" select="'Date'"/><xsl:with-param name="en" select="'Date'"/></xsl:call-template>:
				<xsl:value-of select="feladasDatuma"/>
			</fo:inline>
		</fo:block>

		<fo:table table-layout="fixed" width="100%" border="0.5pt solid black" space-after="3mm">
			<fo:table-column column-width="50%"/>
			<fo:table-column column-width="50%"/>
			<fo:table-body>
				<fo:table-row>
					<fo:table-cell padding="2mm" border="0.5pt solid black">
						<fo:block font-weight="bold"><xsl:call-template name="label"><xsl:with-param name="hu" select="'Feladó'"/><xsl:with-param name="fr" select="'Expéditeur'"/><xsl:with-param name="en" select="'Sender'"/></xsl:call-template></fo:block>
						<fo:block><xsl:value-of select="$c/feladoNev"/></fo:block>
						<xsl:if test="$c/feladoCeg != $c/feladoNev"><fo:block><xsl:value-of select="$c/feladoCeg"/></fo:block></xsl:if>
						<fo:block><xsl:value-of select="$c/feladoUtca"/></fo:block>
						<fo:block><xsl:value-of select="concat($c/feladoIranyitoszam, ' ', $c/feladoVaros)"/></fo:block>
						<fo:block><xsl:value-of select="$c/feladoOrszag"/></fo:block>
						<fo:block space-before="1mm">
							<xsl:call-template name="label"><xsl:with-param name="hu" select="'Feladó vámhivatkozási száma'"/><xsl:with-param name="fr" select="'Référence en douane de l’expéditeur'"/><xsl:with-param name="en" select="'Sender’s customs reference'"/></xsl:call-template>:
							<xsl:value-of select="$c/feladoVamhivatkozasiSzama"/>
						</fo:block>
					</fo:table-cell>
					<fo:table-cell padding="2mm" border="0.5pt solid black">
						<fo:block font-weight="bold"><xsl:call-template name="label"><xsl:with-param name="hu" select="'Címzett'"/><xsl:with-param name="fr" select="'Destinataire'"/><xsl:with-param name="en" select="'Addressee'"/></xsl:call-template></fo:block>
						<fo:block><xsl:value-of select="$c/cimzettNev"/></fo:block>
						<xsl:if test="$c/cimzettCeg != $c/cimzettNev"><fo:block><xsl:value-of select="$c/cimzettCeg"/></fo:block></xsl:if>
						<fo:block><xsl:value-of select="$c/cimzettUtca"/></fo:block>
						<fo:block><xsl:value-of select="concat($c/cimzettIranyitoszam, ' ', $c/cimzettVaros)"/></fo:block>
						<fo:block><xsl:value-of select="$c/cimzettOrszag"/></fo:block>
						<fo:block space-before="1mm">
							<xsl:call-template name="label"><xsl:with-param name="hu" select="'Importőr hivatkozási száma'"/><xsl:with-param name="fr" select="'Référence de l’importateur'"/><xsl:with-param name="en" select="'Importer’s reference'"/></xsl:call-template>:
							<xsl:value-of select="$c/importorHivszam"/>
						</fo:block>
						<fo:block>
							<xsl:call-template name="label"><xsl:with-param name="hu" select="'Importőr telefon / e-mail'"/><xsl:with-param name="fr" select="'Téléphone / e-mail de l’importateur'"/><xsl:with-param name="en" select="'Importer’s telephone / e-mail'"/></xsl:call-template>:
							<xsl:value-of select="$c/importorTelEmail"/>
						</fo:block>
					</fo:table-cell>
				</fo:table-row>
			</fo:table-body>
		</fo:table>

		<fo:table table-layout="fixed" width="100%" border="0.5pt solid black" space-after="3mm">
			<fo:table-column column-width="30%"/>
			<fo:table-column column-width="10%"/>
			<fo:table-column column-width="13%"/>
			<fo:table-column column-width="13%"/>
			<fo:table-column column-width="17%"/>
			<fo:table-column column-width="17%"/>
			<fo:table-header font-weight="bold">
				<fo:table-row>
					<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:call-template name="label"><xsl:with-param name="hu" select="'Tartalom részletes leírása'"/><xsl:with-param name="fr" select="'Description détaillée du contenu'"/><xsl:with-param name="en" select="'Detailed description of contents'"/></xsl:call-template></fo:block></fo:table-cell>
					<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:call-template name="label"><xsl:with-param name="hu" select="'Menny.'"/><xsl:with-param name="fr" select="'Quantité'"/><xsl:with-param name="en" select="'Quantity'"/></xsl:call-template></fo:block></fo:table-cell>
					<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:call-template name="label"><xsl:with-param name="hu" select="'Nettó tömeg (g)'"/><xsl:with-param name="fr" select="'Poids net'"/><xsl:with-param name="en" select="'Net weight'"/></xsl:call-template></fo:block></fo:table-cell>
					<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:call-template name="label"><xsl:with-param name="hu" select="'Érték'"/><xsl:with-param name="fr" select="'Valeur'"/><xsl:with-param name="en" select="'Value'"/></xsl:call-template></fo:block></fo:table-cell>
					<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:call-template name="label"><xsl:with-param name="hu" select="'Vámtarifaszám'"/><xsl:with-param name="fr" select="'N° tarifaire SH'"/><xsl:with-param name="en" select="'HS tariff number'"/></xsl:call-template></fo:block></fo:table-cell>
					<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:call-template name="label"><xsl:with-param name="hu" select="'Származási ország'"/><xsl:with-param name="fr" select="'Pays d’origine'"/><xsl:with-param name="en" select="'Country of origin'"/></xsl:call-template></fo:block></fo:table-cell>
				</fo:table-row>
			</fo:table-header>
			<fo:table-body>
				<xsl:for-each select="vamAdat">
					<fo:table-row>
						<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:value-of select="aruNev"/></fo:block></fo:table-cell>
						<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:value-of select="aruDb"/></fo:block></fo:table-cell>
						<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:value-of select="aruSuly"/></fo:block></fo:table-cell>
						<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:value-of select="concat(aruErtek, ' ', valutanem)"/></fo:block></fo:table-cell>
						<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:value-of select="vamTarifakod"/></fo:block></fo:table-cell>
						<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:value-of select="aruOrszag"/></fo:block></fo:table-cell>
					</fo:table-row>
				</xsl:for-each>
				<fo:table-row>
					<fo:table-cell padding="1mm" border="0.5pt solid black" number-columns-spanned="2"><fo:block font-weight="bold"><xsl:call-template name="label"><xsl:with-param name="hu" select="'Összesen'"/><xsl:with-param name="fr" select="'Total'"/><xsl:with-param name="en" select="'Total'"/></xsl:call-template></fo:block></fo:table-cell>
					<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:value-of select="$c/teljesBruttoSuly"/></fo:block></fo:table-cell>
					<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:value-of select="$c/osszertek"/></fo:block></fo:table-cell>
					<fo:table-cell padding="1mm" border="0.5pt solid black" number-columns-spanned="2">
						<fo:block><xsl:call-template name="label"><xsl:with-param name="hu" select="'Postai díj'"/><xsl:with-param name="fr" select="'Frais de port'"/><xsl:with-param name="en" select="'Postal charges'"/></xsl:call-template>: <xsl:value-of select="postaiDij"/></fo:block>
					</fo:table-cell>
				</fo:table-row>
			</fo:table-body>
		</fo:table>

		<fo:block font-weight="bold"><xsl:call-template name="label"><xsl:with-param name="hu" select="'Küldemény fajtája'"/><xsl:with-param name="fr" select="'Catégorie de l’envoi'"/><xsl:with-param name="en" select="'Category of item'"/></xsl:call-template>
			(<xsl:value-of select="$c/aruTartalom"/>)</fo:block>
		<fo:block>
			<xsl:call-template name="box"><xsl:with-param name="checked" select="$c/kuldFAjandek"/></xsl:call-template>
			<xsl:call-template name="label"><xsl:with-param name="hu" select="'Ajándék'"/><xsl:with-param name="fr" select="'Cadeau'"/><xsl:with-param name="en" select="'Gift'"/></xsl:call-template>
		</fo:block>
		<fo:block>
			<xsl:call-template name="box"><xsl:with-param name="checked" select="$c/kuldFDokumentum"/></xsl:call-template>
			<xsl:call-template name="label"><xsl:with-param name="hu" select="'Dokumentumok'"/><xsl:with-param name="fr" select="'Documents'"/><xsl:with-param name="en" select="'Documents'"/></xsl:call-template>
		</fo:block>
		<fo:block>
			<xsl:call-template name="box"><xsl:with-param name="checked" select="$c/kuldFAruminta"/></xsl:call-template>
			<xsl:call-template name="label"><xsl:with-param name="hu" select="'Kereskedelmi áruminta'"/><xsl:with-param name="fr" select="'Échantillon commercial'"/><xsl:with-param name="en" select="'Commercial sample'"/></xsl:call-template>
		</fo:block>
		<fo:block>
			<xsl:call-template name="box"><xsl:with-param name="checked" select="$c/kuldFVisszakuldottAru"/></xsl:call-template>
			<xsl:call-template name="label"><xsl:with-param name="hu" select="'Visszaküldött áru'"/><xsl:with-param name="fr" select="'Retour de marchandise'"/><xsl:with-param name="en" select="'Returned goods'"/></xsl:call-template>
		</fo:block>
		<fo:block>
			<xsl:call-template name="box"><xsl:with-param name="checked" select="$c/kuldFEladottAru"/></xsl:call-template>
			<xsl:call-template name="label"><xsl:with-param name="hu" select="'Eladott áru'"/><xsl:with-param name="fr" select="'Vente de marchandises'"/><xsl:with-param name="en" select="'Sale of goods'"/></xsl:call-template>
		</fo:block>
		<fo:block space-after="3mm">
			<xsl:call-template name="box"><xsl:with-param name="checked" select="$c/kuldFEgyeb"/></xsl:call-template>
			<xsl:call-template name="label"><xsl:with-param name="hu" select="'Egyéb'"/><xsl:with-param name="fr" select="'Autre'"/><xsl:with-param name="en" select="'Other'"/></xsl:call-template>:
			<xsl:value-of select="$c/magyarazat"/>
		</fo:block>

		<fo:block>
			<xsl:call-template name="label"><xsl:with-param name="hu" select="'Kiviteli engedély'"/><xsl:with-param name="fr" select="'Licence'"/><xsl:with-param name="en" select="'Licence'"/></xsl:call-template>:
			<xsl:value-of select="$c/exportEng"/>
		</fo:block>
		<fo:block>
			<xsl:call-template name="label"><xsl:with-param name="hu" select="'Mellékelt dokumentumok'"/><xsl:with-param name="fr" select="'Certificats et factures'"/><xsl:with-param name="en" select="'Certificates and invoices'"/></xsl:call-template>:
		</fo:block>
		<xsl:for-each select="dokumentum">
			<fo:block start-indent="5mm"><xsl:value-of select="dokNev"/> – <xsl:value-of select="engedelySzama"/></fo:block>
		</xsl:for-each>
		<fo:block space-before="2mm">
			<xsl:call-template name="label"><xsl:with-param name="hu" select="'Megjegyzések'"/><xsl:with-param name="fr" select="'Observations'"/><xsl:with-param name="en" select="'Comments'"/></xsl:call-template>:
			<xsl:value-of select="$c/megjegyzesek"/>
		</fo:block>
		<fo:block space-before="10mm">
			<xsl:call-template name="label"><xsl:with-param name="hu" select="'Dátum és a feladó aláírása'"/><xsl:with-param name="fr" select="'Date et signature de l’expéditeur'"/><xsl:with-param name="en" select="'Date and sender’s signature'"/></xsl:call-template>:
			<xsl:value-of select="feladasDatuma"/> ____________________________
		</fo:block>
	</xsl:template>
</xsl:stylesheet>
